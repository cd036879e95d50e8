/*
 * Shows one greeting image full size above a grid of thumbnails, lets the user step through, save
 * or share the images, and shows a banner ad and a full-screen ad behind a loading dialog.
 * onCreate wires it all: extra "i" picks the first image, and the buttons and the grid all move
 * the shared currentIndex. Save and share decode that image, write it as a JPEG and keep its path
 * in savedPath. From M on, without Settings.System.canWrite, they only request storage
 * permissions, and onRequestPermissionsResult redoes the save or the save and share. One Handler
 * holds the dialog timers, which onDestroy clears.
 */
package com.alvinex.images.messageswishes.greetings.StGeorgeMessage;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DetailDisplay extends AppCompatActivity {

    ImageView mainImage, prevButton, nextButton, saveButton, shareButton;
    GridView iconGrid;
    LinearLayout adLayout;
    private AdView bannerAd;
    InterstitialAd interstitialAd;
    ProgressDialog loadingDialog;
    /**
     * Created with the activity, so its timers run on the main thread; every dismiss timer goes
     * through this one handler, so onDestroy can cancel them all with one call.
     */
    Handler handler = new Handler();
    ArrayList<Integer> images;
    ArrayList<Integer> thumbnails;
    /**
     * Zero-based position into images and thumbnails. Save, share and the permission result all
     * read it, and every change to it also sets mainImage, so they act on the image being shown.
     */
    int currentIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_display);

        mainImage = findViewById(R.id.imageView);
        iconGrid = findViewById(R.id.icongrid);

        prevButton = findViewById(R.id.m1);
        nextButton = findViewById(R.id.m2);
        saveButton = findViewById(R.id.m3);
        shareButton = findViewById(R.id.m4);

        adLayout = findViewById(R.id.adlayout);
        // The ad placement id comes from a string resource; the banner is added to the layout
        // before loading so it appears in place once it arrives.
        bannerAd = new AdView(this, getString(R.string.main_fb_banner), AdSize.BANNER_HEIGHT_50);
        adLayout.addView(bannerAd);
        bannerAd.loadAd();

        // The dialog is closed by whichever comes first: the 5 s timer, a loaded interstitial, or
        // the timer set 2 s after an ad error.
        loadingDialog = new ProgressDialog(DetailDisplay.this, R.style.FbAdDialogStyle);
        loadingDialog.setMessage("Loading Ads..");
        loadingDialog.show();

        // Upper bound on the wait, so the dialog goes even if the interstitial never reports back;
        // a second dismiss on a dialog that is no longer showing does nothing.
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
                // Logs the error code and message under the tag "ok"; the user sees no error.
                Log.i("ok", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());

                // After a failed load the dialog goes 2 s later, which can be sooner than the 5 s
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
                // If the callback arrives but the ad is not ready, nothing is shown and the dialog
                // is left to the 5 s timer.
                if(interstitialAd == null || !interstitialAd.isAdLoaded())
                    return;

                // The dialog goes just before the interstitial opens, so an ad that loads in time
                // ends the wait early.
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

        // Loading runs asynchronously; its outcome arrives only through the listener set above.
        interstitialAd.loadAd();

        // Set by MainActivity to the tapped grid position. If the intent carries no extras,
        // getExtras returns null and this line throws.
        currentIndex = getIntent().getExtras().getInt("i");
        iconGrid.setSelection(currentIndex);

        images = new ArrayList<>();
        // The image count is the prefixno string parsed as an int; ids come from drawables named
        // g1 to gN, so index k shows g(k+1). With 12, index 0 is g1 and index 11 is g12. A missing
        // name yields id 0 from getIdentifier.
        for (int i = 1; i <= Integer.parseInt(getResources().getString(R.string.prefixno)); i++) {
            int resId = getResources().getIdentifier("g" + String.valueOf(i), "drawable", getPackageName());
            images.add(resId);
        }
        mainImage.setImageResource(images.get(currentIndex));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward and clamps at the end: with 12 images, index 11 becomes 12 and is
                // pulled back to 11, so the last image stays shown.
                currentIndex++;
                if (currentIndex >= images.size())
                    currentIndex = images.size() - 1;
                mainImage.setImageResource(images.get(currentIndex));
                // Keeps the grid scrolled to the image now in the main view.
                iconGrid.setSelection(currentIndex);
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamps at 0, so prev on the first image leaves it shown.
                currentIndex--;
                if (currentIndex < 0)
                    currentIndex = 0;
                mainImage.setImageResource(images.get(currentIndex));
                iconGrid.setSelection(currentIndex);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below M, storage permissions are granted at install, so the image is written at
                // once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Decodes the full drawable of the current index, not a thumbnail, into a
                    // bitmap.
                    Bitmap bImage = BitmapFactory.decodeResource(getResources(), images.get(currentIndex));
                    File file = new File(ImageFiles.createImageFilePath());
                    try {
                        // JPEG at quality 95, written and closed before the path is kept.
                        FileOutputStream out = new FileOutputStream(file);
                        bImage.compress(Bitmap.CompressFormat.JPEG, 95, out);
                        out.close();
                        // Remembered as the most recently saved file.
                        savedPath = file.getAbsolutePath();
                        Toast.makeText(DetailDisplay.this, "Save Image In Gallery ", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        // On failure the exception message is shown, and savedPath keeps whatever
                        // path it had before.
                        Toast.makeText(DetailDisplay.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // From M on, writing goes ahead only when canWrite is true; otherwise the
                    // permissions are requested, and the save runs later in
                    // onRequestPermissionsResult.
                    if (!Settings.System.canWrite(DetailDisplay.this)) {
                        String permissions[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE};
                        // Code 2909 marks a plain save; the share handler uses 2908 so the result
                        // can tell them apart.
                        requestPermissions(permissions, 2909);
                    } else {
                        Bitmap bImage = BitmapFactory.decodeResource(getResources(), images.get(currentIndex));
                        File file = new File(ImageFiles.createImageFilePath());
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            bImage.compress(Bitmap.CompressFormat.JPEG, 95, out);
                            out.close();
                            savedPath = file.getAbsolutePath();
                            Toast.makeText(DetailDisplay.this, "Save Image In Gallery ", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            Toast.makeText(DetailDisplay.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share first saves the current image the same way as save, then sends it. Unlike
                // save, a failed write resets savedPath to null, so an older file from this
                // instance is not attached instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Bitmap bImage = BitmapFactory.decodeResource(getResources(), images.get(currentIndex));
                    File file = new File(ImageFiles.createImageFilePath());
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        bImage.compress(Bitmap.CompressFormat.JPEG, 95, out);
                        out.close();
                        savedPath = file.getAbsolutePath();
                        Toast.makeText(DetailDisplay.this, "Save Image In Gallery ", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        savedPath = null;
                        Toast.makeText(DetailDisplay.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // ACTION_SEND with an image MIME type; the read grant lets the receiving app
                    // open the content URI.
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // If this save failed, the share goes out with text only.
                    if (savedPath != null)
                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DetailDisplay.this, getPackageName() + ".fileprovider", new File(savedPath)));
                    // The text from the wishes string goes with every share, with or without the
                    // image.
                    share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.wishes));
                    // The chooser lets the user pick the target app each time.
                    startActivity(Intent.createChooser(share, "Share"));
                } else {
                    if (!Settings.System.canWrite(DetailDisplay.this)) {
                        String permissions[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE};
                        // Code 2908 sends the grant to the save-and-share branch of
                        // onRequestPermissionsResult.
                        requestPermissions(permissions, 2908);
                    } else {
                        // Same save, then share steps as the branch below M.
                        Bitmap bImage = BitmapFactory.decodeResource(getResources(), images.get(currentIndex));
                        File file = new File(ImageFiles.createImageFilePath());
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            bImage.compress(Bitmap.CompressFormat.JPEG, 95, out);
                            out.close();
                            savedPath = file.getAbsolutePath();
                            Toast.makeText(DetailDisplay.this, "Save Image In Gallery ", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            savedPath = null;
                            Toast.makeText(DetailDisplay.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (savedPath != null)
                            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DetailDisplay.this, getPackageName() + ".fileprovider", new File(savedPath)));
                        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.wishes));
                        startActivity(Intent.createChooser(share, "Share"));
                    }
                }
            }
        });

        // Built the same way as images, so both lists hold the same ids in the same order; the
        // adapter counts images but loads from thumbnails, which relies on this.
        thumbnails = new ArrayList<>();
        for (int i = 1; i <= Integer.parseInt(getResources().getString(R.string.prefixno)); i++) {
            int resId = getResources().getIdentifier("g" + String.valueOf(i), "drawable", getPackageName());
            thumbnails.add(resId);
        }

        // The grid shows the same drawables as the main view, one cell per index.
        iconGrid.setAdapter(new DetailGridAdapter());
        iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the shared index, so later next, prev, save and share start from the
                // tapped image.
                currentIndex = position;
                mainImage.setImageResource(images.get(currentIndex));
            }
        });
    }

    /**
     * Null until the first successful save in this activity instance, and again after a failed
     * save for a share.
     */
    String savedPath = null;

    /**
     * Finishes the action that was waiting on the permission request. Only grantResults[0], the
     * write permission, is checked; a denial or an empty result does nothing, and the user can tap
     * the button again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Share request: save, then send, with savedPath reset to null on failure so the share
            // falls back to text only.
            case 2908:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Bitmap bImage = BitmapFactory.decodeResource(getResources(), images.get(currentIndex));
                    File file = new File(ImageFiles.createImageFilePath());
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        bImage.compress(Bitmap.CompressFormat.JPEG, 95, out);
                        out.close();
                        savedPath = file.getAbsolutePath();
                        Toast.makeText(DetailDisplay.this, "Save Image In Gallery ", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        savedPath = null;
                        Toast.makeText(DetailDisplay.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (savedPath != null)
                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DetailDisplay.this, getPackageName() + ".fileprovider", new File(savedPath)));
                    share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.wishes));
                    startActivity(Intent.createChooser(share, "Share"));
                }
                break;
            // Save request: writes the image only, and keeps the earlier savedPath if the write
            // fails.
            case 2909:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Bitmap bImage = BitmapFactory.decodeResource(getResources(), images.get(currentIndex));
                    File file = new File(ImageFiles.createImageFilePath());
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        bImage.compress(Bitmap.CompressFormat.JPEG, 95, out);
                        out.close();
                        savedPath = file.getAbsolutePath();
                        Toast.makeText(DetailDisplay.this, "Save Image In Gallery ", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        Toast.makeText(DetailDisplay.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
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
     * Feeds the thumbnail grid, with cells identified only by position.
     */
    final class DetailGridAdapter extends BaseAdapter {

        private LayoutInflater inflater = (LayoutInflater) DetailDisplay.this
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            // Cell count comes from images, which is as long as thumbnails.
            return images.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns no item and id 0; the grid click listener uses only the position, so it
            // never reads these.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DetailViewHolder detailViewHolder;

            // A recycled cell keeps its holder in the tag, so findViewById runs only when a cell
            // is first inflated.
            if (view == null) {
                detailViewHolder = new DetailViewHolder();
                view = inflater.inflate(R.layout.detail_grid_row_layout, null);
                detailViewHolder.image = view.findViewById(R.id.img);
                view.setTag(detailViewHolder);
            } else {
                detailViewHolder = (DetailViewHolder) view.getTag();
            }

            // Glide loads the drawable id, crops it to fill the cell, fades it in and caches both
            // source and result on disk; a recycled cell gets the new image in place of the old
            // one.
            Glide.with(DetailDisplay.this)
                    .load(thumbnails.get(i))
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(detailViewHolder.image);

            return view;
        }

        final class DetailViewHolder {
            ImageView image;
        }
    }
}
