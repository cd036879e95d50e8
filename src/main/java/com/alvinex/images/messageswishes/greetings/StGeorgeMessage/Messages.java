/*
 * Lists a fixed set of messages and, when a row is tapped while the device has a connected
 * network, opens MessageDetail at that row's position. onCreate fills the static messages list,
 * which both the row adapter and MessageDetail read by position. The list is null until this
 * activity has been created. Like the detail screen, it also shows a banner ad, a loading dialog
 * and an interstitial ad, and closes the dialog on the same timers. MessageAdapter turns each list
 * entry into a row and reuses inflated rows through a holder stored in the view tag.
 */
package com.alvinex.images.messageswishes.greetings.StGeorgeMessage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

public class Messages extends AppCompatActivity {

    ListView listView;
    /**
     * Static so that MessageDetail can read it by index; each onCreate replaces it with a new list
     * of the same entries.
     */
    static ArrayList<String> messages;

    LinearLayout adLayout;
    ConnectivityManager connectivityManager;
    /**
     * Snapshot of the active network; the row click handler refreshes it before it decides what to
     * do.
     */
    NetworkInfo networkInfo;
    private com.facebook.ads.AdView bannerAd;
    InterstitialAd interstitialAd;
    ProgressDialog loadingDialog;
    /**
     * Created on the main thread during construction, so the dialog timers run there; onDestroy
     * removes every pending one.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        listView = findViewById(R.id.listView);
        adLayout = findViewById(R.id.adlayout);
        this.bannerAd = new com.facebook.ads.AdView(this, getString(R.string.main_fb_banner), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adLayout.addView(this.bannerAd);
        bannerAd.loadAd();

        loadingDialog = new ProgressDialog(this, R.style.FbAdDialogStyle );
        loadingDialog.setMessage("Loading Ads..");
        loadingDialog.show();

        // Fallback timer that closes the dialog after 5000 ms even if no ad callback ever comes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        },5000);

        // Uses the splashfbint placement, while the detail screen uses main_fb_int.
        interstitialAd = new InterstitialAd(this, getString(R.string.splashfbint));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (interstitialAd != null) {
                    // The dialog is closed and the ad is shown only once the SDK reports the
                    // interstitial as loaded.
                    if (interstitialAd.isAdLoaded()) {
                        loadingDialog.dismiss();

                        interstitialAd.show();

                    }
                }
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("tm", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                // On an ad error the dialog lingers 2000 ms, unless the 5000 ms timer has already
                // closed it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                }, 2000);
            }
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
        interstitialAd.loadAd();

        // Network state is read here and again at each row tap.
        connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();

        // The order of these entries fixes each message's position, which is the index passed to
        // MessageDetail and shown there as Message-N: the first entry is Message-1 and the
        // thirteenth is Message-13.
        messages = new ArrayList<>();

        messages.add("Happy St. George's Day, Darling Why not have the day in bed You're not one for slaying dragons You married me instead");
        messages.add("I see you stand like greyhounds in the slips, Straining upon the start. The game's afoot: Follow your spirit; and, upon this charge");
        messages.add("I am King George, the noble champion bold, And with my trusty sword I won ten thousand pounds in gold. It was I that fought the fiery Dragon, and brought him to the slaughter, And by these means I won the king of Egypt's daughter");
        messages.add("Baris conquered Ascapart, and after slew the boare, And then he crossed the seas beyond to combat with the Moore. Sir Isenbras and Eglamore, they were knights most bold, And good Sir John Mandeville of travel much hath told. There were many English knights that Pagans did convert, But St. George, St. George, pluckt out the Dragon's heart! St. George he was for England; St. Dennis was for France, Sing: Honi soit qui mal y pense!");
        messages.add("A Roman soldier, lost his head, For not ditching his Christian beliefs, it is said. Though, legend sounds better, when a man called George Went out one day, with his trusty sword.");
        messages.add("He wandered from home, far and wide, Across the English countryside; Meeting people, and making new friends, His gentlemanly conduct, knew no ends.");
        messages.add("One day, he met a lady, … heavily laden, In the form of a buxom maiden. He could see that she was in distress, And, on her journey, she could not progress. He questioned her, and asked her why, She shed a tear from her beautiful eye. She explained, her route was blocked, ahead, A dragon had decided to make it’s bed.");
        messages.add("George stood her aside, and drew his blade, Retraced the footsteps, that she’d made. Ahead, he encountered a scaley giant, With nostrils flared, it stood defiant.");
        messages.add("Green and purple, it was ten feet tall, Blocking the pass, from wall to wall; George shouted his order for the dragon to scram, But it just raised it’s head, and looked at the man.");
        messages.add("It rose to full height, and gave a great roar, Displaying anger, like George had never seen before; From it’s nostrils, came a ball of orange flame, Smoke surrounding the dragon, and George the same.");
        messages.add("He was far too short, for this mammoth task, Unless he got higher, this was too much to ask. After searching a field, he found a white horse, And thought, “This will give me extra height, of course");
        messages.add("He rode to the dragon, right up to it’s lair, And saw that it was still laying there. This time, with his sword, he reached the dragon’s eye, And with one plunge, he left the creature to die.");
        messages.add("Blinded and hurt, by the man’s assault, The dragon’s life had been cut short. It roared, and then fell to the ground, Then, there was silence, all around.");
        // The adapter is set only after the list is filled, because getCount and getView read
        // messages directly.
        listView.setAdapter(new MessageAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A detail screen opens only when the network state read now is non-null,
                // connected and available. Otherwise the user gets an alert dialog.
                networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                    Intent intent = new Intent(Messages.this, MessageDetail.class);
                    // Row position i equals the index into messages, because the adapter maps row
                    // i to messages.get(i).
                    intent.putExtra("index", i);
                    startActivity(intent);

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Messages.this);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage("Please Check Your Internet Connectivity");
                    // The listener does nothing, but the call still adds an Ok button, and tapping
                    // it closes the alert.
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Cancels the dialog's pending timers, which would otherwise dismiss it after its window
        // is gone, and releases the dialog and the ads with the screen.
        handler.removeCallbacksAndMessages(null);
        loadingDialog.dismiss();
        bannerAd.destroy();
        interstitialAd.destroy();
        super.onDestroy();
    }


    /**
     * Row adapter over the static messages list. getItem returns null and getItemId returns 0 for
     * every row, so the click listener relies on the position alone.
     */
    final class MessageAdapter extends BaseAdapter{

        private LayoutInflater inflater;

        private MessageAdapter(){
            // Takes the inflater from the enclosing activity; the constructor is private, so only
            // Messages creates this adapter.
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RowHolder rowHolder;
            View row = view;

            // A new row is inflated and its TextView cached in a RowHolder tag only when the list
            // has no recycled view; a recycled row reuses the cached TextView and skips the
            // lookup.
            if(row == null){
                rowHolder = new RowHolder();
                row = inflater.inflate(R.layout.list_row, null);
                rowHolder.rowText = row.findViewById(R.id.textView2);
                row.setTag(rowHolder);
            }else{
                rowHolder = (RowHolder) row.getTag();
            }
            // The text is always set, so a recycled row never keeps the message it showed before.
            rowHolder.rowText.setText(messages.get(i));

            return row;
        }

        /**
         * Holds the row's TextView so that getView can reach it through the row's tag.
         */
        final class RowHolder{
            TextView rowText;
        }
    }
}
