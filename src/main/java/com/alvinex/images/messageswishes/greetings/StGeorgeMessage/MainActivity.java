/*
 * Opens on a grid of all greeting images with a navigation drawer, a banner ad and a full-screen
 * ad behind a loading dialog, and hands the tapped position to DetailDisplay. onCreate builds the
 * image id list, sets up the ads, the dialog timers, the drawer toggle and the link to Messages. A
 * grid tap checks connectivity, then either starts the detail screen with extra "i" or shows an
 * alert. One Handler holds the dialog timers, and onDestroy cancels them before releasing the ads.
 */
package com.alvinex.images.messageswishes.greetings.StGeorgeMessage;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    public static int delayMillis = 2000;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    GridView gridView;
    LinearLayout adLayout;
    static boolean connectionOk = false;
    private AdView bannerAd;
    InterstitialAd interstitialAd;
    ProgressDialog loadingDialog;
    /**
     * Created with the activity, so its timers run on the main thread and onDestroy can cancel all
     * of them at once.
     */
    Handler handler = new Handler();

    ConnectivityManager connectivityManager;
    NetworkInfo networkInfo;
    ArrayList<Integer> images;

    /**
     * TargetApi only affects lint checks; it does not change behavior at run time.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        gridView = findViewById(R.id.gridView);
        toolbar = findViewById(R.id.toolbar);

        adLayout = findViewById(R.id.adlayout);

        // Kept in a field so each grid tap can re-read the active network.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity is sampled here and again at each grid tap.
        networkInfo = connectivityManager.getActiveNetworkInfo();

        // The placement id comes from a string resource; the banner is added to the layout before
        // it loads.
        bannerAd = new AdView(this, getString(R.string.main_fb_banner), AdSize.BANNER_HEIGHT_50);
        adLayout.addView(bannerAd);
        bannerAd.loadAd();

        // Closed by the 5 s timer, by a loaded interstitial, or 2 s after an ad error, whichever
        // comes first.
        loadingDialog = new ProgressDialog(MainActivity.this, R.style.FbAdDialogStyle);
        loadingDialog.setMessage("Loading Ads..");
        loadingDialog.show();

        // Upper bound on the wait; a later dismiss on a dialog that is no longer showing does
        // nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        }, 5000); // Time in milliseconds (5 second = 5000 milliseconds)

        interstitialAd = new InterstitialAd(this, getString(R.string.main_fb_int));
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Logs code and message under the tag "ok"; the user sees no error.
                Log.i("ok", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());

                // After a failed load the dialog goes 2 s later instead of waiting out the 5 s
                // timer.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // If the ad is not ready when the callback arrives, nothing is shown and the
                // dialog waits for its timer.
                if(interstitialAd == null || !interstitialAd.isAdLoaded())
                    return;

                // Dismissed before showing, so a fast ad ends the wait early.
                loadingDialog.dismiss();
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        interstitialAd.loadAd();

        drawerLayout = findViewById(R.id.activity_main_dl);
        // The toggle listens to the drawer so the toolbar icon follows its open and closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        setSupportActionBar(toolbar);
        // Shows the home button, whose taps reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toggle icon to the drawer's current state.
        drawerToggle.syncState();
        findViewById(R.id.messages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The messages view in the layout opens the Messages screen.
                startActivity(new Intent(MainActivity.this, Messages.class));
            }
        });

        images = new ArrayList<>();
        // The image count is the prefixno string parsed as an int, with ids from drawables g1 to
        // gN, so grid position 0 is g1.
        for (int i = 1; i <= Integer.parseInt(getResources().getString(R.string.prefixno)); i++) {
            int resId = getResources().getIdentifier("g" + String.valueOf(i), "drawable", getPackageName());
            images.add(resId);
        }

        gridView.setAdapter(new MainGridAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Requires a network at tap time before opening the detail screen, since that
                // screen loads ads.
                networkInfo = connectivityManager.getActiveNetworkInfo();
                // A tap opens the detail screen only when a network exists and is both connected
                // and available.
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                    Intent intent = new Intent(MainActivity.this, DetailDisplay.class);
                    // The zero-based position becomes DetailDisplay's starting index.
                    intent.putExtra("i", position);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage("Please Check Your Internet Connectivity");
                    // The button only closes the dialog, which AlertDialog does on any button tap.
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar gets no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Toggle the start drawer; opening throws when the layout has no START drawer.
            if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                this.drawerLayout.closeDrawers();
            } else {
                this.drawerLayout.openDrawer(GravityCompat.START);
            }
        }

        // The base class handles any other item; the home tap also reaches it after the drawer is
        // toggled.
        return super.onOptionsItemSelected(item);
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
     * Feeds the main grid, one cell per image id, with cells identified only by position.
     */
    final class MainGridAdapter extends BaseAdapter {

        private LayoutInflater inflater = (LayoutInflater) MainActivity.this
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns no item and id 0; the click listener uses only the position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MainViewHolder holder;

            // A recycled cell keeps its holder in the tag, so findViewById runs once per inflated
            // cell.
            if (view == null) {
                holder = new MainViewHolder();
                view = inflater.inflate(R.layout.row_layout, null);
                holder.image = view.findViewById(R.id.img);
                view.setTag(holder);
            } else {
                holder = (MainViewHolder) view.getTag();
            }

            // Glide crops the drawable to fill the cell, fades it in and caches source and result
            // on disk.
            Glide.with(MainActivity.this)
                    .load(images.get(i))
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.image);

            return view;
        }

        final class MainViewHolder {
            ImageView image;
        }
    }
}
