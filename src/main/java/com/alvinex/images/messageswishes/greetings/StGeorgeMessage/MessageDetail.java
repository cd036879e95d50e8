/*
 * Shows one entry of the static list filled by Messages, chosen by the "index" extra, and lets the
 * user step forward, step back or share it as text. On create it also loads a banner ad, shows a
 * loading dialog and requests an interstitial ad. The dialog closes after 5 seconds, 2 seconds
 * after an ad error, or as soon as the interstitial is loaded and shown. The handler field owns
 * those delayed dismissals, and onDestroy cancels them. Messages must have filled its list before
 * this screen starts.
 */
package com.alvinex.images.messageswishes.greetings.StGeorgeMessage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class MessageDetail extends AppCompatActivity {

    LinearLayout adLayout;
    /**
     * Position in Messages.messages of the message on screen; the next and previous handlers clamp
     * it to 0..size-1.
     */
    int index;
    ImageView nextImage, prevImage, shareImage;
    TextView messageText, messageNumber;
    private com.facebook.ads.AdView bannerAd;
    InterstitialAd interstitialAd;
    ProgressDialog loadingDialog;
    /**
     * Built while the activity is constructed on the main thread, so its delayed runnables run on
     * that thread.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        nextImage = findViewById(R.id.m2);
        prevImage = findViewById(R.id.m1);
        shareImage = findViewById(R.id.m4);

        messageText = findViewById(R.id.textView);
        messageNumber = findViewById(R.id.textView1);

        adLayout = findViewById(R.id.adlayout);
        // The banner is attached to adLayout before loading, so it appears there once the ad
        // arrives.
        this.bannerAd = new com.facebook.ads.AdView(this, getString(R.string.main_fb_banner), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adLayout.addView(this.bannerAd);
        bannerAd.loadAd();

        loadingDialog = new ProgressDialog(this, R.style.FbAdDialogStyle);
        loadingDialog.setMessage("Loading Ads..");
        loadingDialog.show();

        // Fallback timer that closes the dialog after 5000 ms whether or not any ad has arrived.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        }, 5000);

        interstitialAd = new InterstitialAd(this,
                getString(R.string.main_fb_int));

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("ok", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());

                // After a load error the dialog stays up 2000 ms longer, unless the 5000 ms timer
                // has already closed it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        loadingDialog.dismiss();
                    }
                }, 2000);
                // Ad error callback

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                if (interstitialAd != null) {
                    // The dialog is closed before the interstitial is shown, and only when the ad
                    // reports itself loaded.
                    if (interstitialAd.isAdLoaded()) {
                        loadingDialog.dismiss();

                        interstitialAd.show();

                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAd.loadAd();

        // Reads the position sent by Messages; the extras must be present and the value must lie
        // inside the list.
        index = getIntent().getExtras().getInt("index");
        messageText.setText(Messages.messages.get(index));
        // The label is 1-based: index 0 is shown as Message-1.
        messageNumber.setText("Message-" + String.valueOf(index + 1));

        nextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps forward and clamps at the end. With 13 messages and index 12, index
                // becomes 13 and is set back to 12, so the last text is simply shown again.
                index++;
                if (index >= Messages.messages.size()) {
                    index = Messages.messages.size() - 1;
                }
                messageText.setText(Messages.messages.get(index));
                messageNumber.setText("Message-" + String.valueOf(index + 1));
            }
        });

        prevImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back and clamps at 0, so the first message stays on screen.
                index--;
                if (index < 0) {
                    index = 0;
                }
                messageText.setText(Messages.messages.get(index));
                messageNumber.setText("Message-" + String.valueOf(index + 1));
            }
        });

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at tap time, so whatever message is on screen is what gets
                // shared through the system chooser.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");

                //pass the subject
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.subject));

                //pass the text
                share.putExtra(Intent.EXTRA_TEXT, Messages.messages.get(index));

                //create a android chooser
                startActivity(Intent.createChooser(share, getResources().getString(R.string.shareusing)));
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
}
