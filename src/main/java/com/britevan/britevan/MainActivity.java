/*
 * Downloads a media file from a link the user types or shares into the app, then opens the
 * Completed screen with the saved path. A link flows from onClickDownload or handleSendText into
 * download, which checks the https prefix, the storage permissions and two refused hosts, then
 * allDownloader hands it to the GetLink task. GetLink fetches a lookup page whose body is taken as
 * the direct file URL and queues it with the Fetch library into the public Downloads folder. The
 * progress dialog, the button and the fields public_result, mp4_url, progress and fetch are shared
 * across these steps, and the handled failure paths dismiss the dialog and re-enable the button.
 * Banner and interstitial ads are set up in onCreate according to two flags.
 */
package com.britevan.britevan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity    {
    public ProgressDialog pDialog;
    private AdView mAdView;
    private InterstitialAd interstitialAd;

    /**
     * Read once in onCreate: true loads the layout's banner, while false for interstitial_ads
     * skips loading the interstitial entirely, so interstitialAd stays null and a finished
     * download goes straight to Completed.
     */
    private boolean banner_ads = true;
    private boolean interstitial_ads = false;
    /**
     * Set in GetLink.onPostExecute when the request is queued, before the file exists; the ad
     * callbacks treat a non-null value as a download having been started.
     */
    private String public_result;  // Path of the downloaded file
    /**
     * Cleared by allDownloader for each attempt and replaced by the lookup body; an empty value is
     * treated as a failed lookup.
     */
    private String mp4_url = "";
    private boolean isProgressCheckerRunning = false;

    // Gets string resources and call them by names
    private String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException, so every name passed here must exist among the string
        // resources.
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }



    public void showProgress() {
        // A fresh dialog replaces the previous one on each call, and ProgressUpdate and
        // cancelProgress act on whichever is current; the horizontal style is what lets
        // setProgress show a bar.
        pDialog = new ProgressDialog(MainActivity.this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setMessage(getStringResourceByName("download_progress"));
        pDialog.setCancelable(false);
        pDialog.show();
    }

    public void cancelProgress(){
        // pDialog is null until showProgress first runs; the check lets failure paths call this
        // without a dialog having been shown.
        if (pDialog != null){
            pDialog.dismiss();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // FROYO is API 8, so on API levels above it this lifts StrictMode's thread checks, letting
        // network and disk calls on the main thread run without a penalty.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            ThreadPolicy policy = new ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Getting necessary permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ||ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous and its answer is not handled here; download checks both
            // permissions again before each attempt and asks again, with the same request code 1,
            // if either is missing.
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 1);

        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Getting Intent and Handling Send Text
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // When launched through a share of plain text, the shared string is treated as the link
        // and the download starts at once, before the ad setup below.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent); // Handle text being sent
            }
        }

        // AdView Start Here
        if (banner_ads){
            AdView adView = new AdView(MainActivity.this);
            adView.setAdSize(AdSize.BANNER);
            adView.setVisibility(View.VISIBLE);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            MobileAds.initialize(this,new OnInitializationCompleteListener(){
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus){
                }
            });
            // The banner that is loaded is the AdView from the layout; initialize's completion
            // callback does nothing, so loading does not wait on it.
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        // AdView end Here


        // InterstitalAd Start
        if (interstitial_ads){
            // Both outcomes of showing the interstitial continue to the Completed screen with
            // public_result, so the user reaches it whether the ad is seen or not.
            final FullScreenContentCallback fullScreenContentCallback =new FullScreenContentCallback(){

                @Override
                public void onAdDismissedFullScreenContent(){
                    //Ad is dismissed
                    // Set the ad reference to null so you don't show the ad a second time
                    interstitialAd=null;
                    if(public_result !=null) {
                        Intent completed = new Intent(MainActivity.this, Completed.class);
                        completed.putExtra("filepath", public_result);
                        startActivity(completed);
                    }
                }

                // Also continues to Completed when the loaded ad cannot be shown, so the finished
                // download is not left without its screen.
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError){
                    //Ad fails to show
                    if(public_result !=null && isProgressCheckerRunning != true) {
                        Intent completed = new Intent(MainActivity.this, Completed.class);
                        completed.putExtra("filepath", public_result);
                        startActivity(completed);
                    }
                }
            };


            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY", adRequest,
                        new InterstitialAdLoadCallback()
                        {//InterstitialAdLoadCallback
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd ad){
                                // Kept so onCompleted can show it instead of opening Completed
                                // directly; the callback attached here then performs that
                                // navigation.
                                interstitialAd = ad;
                                interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                            }


                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError){
                                // A load failure after a download path has been assigned opens
                                // Completed directly, since no ad will arrive to do it.
                                if(public_result !=null && isProgressCheckerRunning != true) {
                                    System.out.println("Ad request failed!");
                                    Intent completed = new Intent(MainActivity.this, Completed.class);
                                    completed.putExtra("filepath", public_result);
                                    startActivity(completed);
                                }
                            }
                        });//InterstitialAdLoadCallback
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // InterstitalAd End

    }




    // For handling Send Text
    public void handleSendText(Intent intent) {
        // A null extra means there is nothing to download and the intent is ignored.
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            try{
                // Update UI to reflect text being shared
                System.out.println(sharedText);
                showProgress();
                download(sharedText);

            } catch (Exception e){
            }

        }
    }



    // File Downloader
    @SuppressLint("ResourceType")
    public void download(String url) throws IOException {
        url = url.trim();
        if (IsMatch( url,"^https://.*")) {
            try {
                // Both permissions must be granted at this moment; otherwise they are requested
                // again and this attempt ends, so the user has to start again after granting.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (IsMatch( url,"^https://(www\\.)?((youtube\\.com)|(youtu\\.be)).*")) {
                        Toast.makeText(MainActivity.this, getStringResourceByName("youtube_not_supported"), Toast.LENGTH_LONG).show();
                        cancelProgress();
                        Button but = findViewById(R.id.button);
                        but.setEnabled(true);
                    } else if(IsMatch( url,"^https://(www\\.)?((pinterest\\.com)|(pinterest\\.co\\.uk)).*")){
                        Toast.makeText(MainActivity.this, getStringResourceByName("pinterest_not_supported"), Toast.LENGTH_LONG).show();
                        cancelProgress();
                        Button but = findViewById(R.id.button);
                        but.setEnabled(true);
                    } else {
                        // Returns right after starting the background lookup; the dialog and
                        // button stay as they are until GetLink or Fetch reports an outcome.
                        allDownloader(url);
                    }
                    }
                else {
                    ActivityCompat.requestPermissions(this, new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 1);
                    cancelProgress();
                    Button but = findViewById(R.id.button);
                    but.setEnabled(true);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        else {
            Toast.makeText(MainActivity.this, getStringResourceByName("wrong_url"), Toast.LENGTH_LONG).show();
            cancelProgress();  // Dismiss The Progress Bar
            Button but = findViewById(R.id.button);
            but.setEnabled(true);
        }
    }


    public void onClickDownload(View view) throws IOException {
        try {
        // Getting Button
        Button but = findViewById(R.id.button);
        // Disabled so a second tap cannot start another download while one runs; the outcome paths
        // in download, GetLink and the FetchListener enable it again.
        but.setEnabled(false);
        // Getting Link from EditTextView and Check it from Regular expression
        showProgress();

            EditText urlText = findViewById(R.id.editTextTextPersonName3);
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(urlText.getWindowToken(), 0);
            String url = urlText.getText().toString();
            download(url);

        } catch (Exception e){
            System.out.println(e.toString());
        }
    }



    /**
     * Compiles the pattern on every call and returns true when any part of s matches; callers
     * anchor with ^ to test a prefix.
     */
    private static boolean IsMatch(String s, String pattern) {
        Pattern patt = Pattern.compile(pattern);
        Matcher matcher = patt.matcher(s);
        return matcher.find();
    }



    /**
     * Fetches the lookup page off the main thread, then on the main thread in onPostExecute queues
     * the real download. Its result is the page body, or null after an error already reported to
     * the user.
     */
    private class GetLink extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {

            String line = null;

            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.setDoInput(true);

                // Random small steps show early movement before Fetch reports real progress:
                // (int)(Math.random()*3)+2 gives 2 to 4, the next step 6 to 10 and the last 10 to
                // 12. The last value stays in the progress field and is added to Fetch's
                // percentage later.
                progress = (int) (Math.random() * 3) +2;
                ProgressUpdate(progress);
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                progress = (int) (Math.random() * 5) +6;
                ProgressUpdate(progress);
                StringBuilder sb = new StringBuilder();
                // Lines are joined without separators, so a body holding one URL and a trailing
                // newline yields the bare URL, while a multi-line body would run its lines
                // together.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                progress = (int) (Math.random() * 3) +10;
                ProgressUpdate(progress);

                return sb.toString();

            } catch (Exception e) {
                // UI changes must run on the main thread
                runOnUiThread(() -> {
                    cancelProgress();
                    Toast.makeText(MainActivity.this, getStringResourceByName("wrong_url"), Toast.LENGTH_LONG).show();
                    Button but = findViewById(R.id.button);
                    but.setEnabled(true);
                });
                // On failure, null is returned, so onPostExecute starts no download.
                return null;
            }

        }

        protected void onPostExecute(String result) {
            // The failed lookup has already been reported in doInBackground.
            if (result == null) {
                return;
            }
            // The whole body is used as the download URL; an empty body means the lookup found
            // nothing.
            mp4_url = result;
            System.out.println("mp4_url: " + mp4_url);


            try {
                if("".equals(mp4_url)){
                    cancelProgress();
                    Toast.makeText(MainActivity.this, getStringResourceByName("wrong_url"), Toast.LENGTH_LONG).show();
                    Button but = findViewById(R.id.button);
                    but.setEnabled(true);
                    return;
                }
                // A new Fetch instance is built for every attempt, with at most three parallel
                // downloads, and completion or an error closes it.
                FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(MainActivity.this).setDownloadConcurrentLimit(3).build();

                fetch = Fetch.Impl.getInstance(fetchConfiguration);

                String file = getfilename(mp4_url);
                // Saved directly under the public Downloads folder with a time-stamped name from
                // getfilename.
                String downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + file;
                public_result = downloadDirectory;


                Request request_to_download = new Request(mp4_url, downloadDirectory);
                request_to_download.setPriority(Priority.HIGH);
                request_to_download.setNetworkType(NetworkType.ALL);



                // A rejected enqueue ends the attempt here. The download's results arrive through the
                // FetchListener registered below.
                fetch.enqueue(request_to_download, updatedRequest -> {

                }, error -> {
                    fetch.close();
                    cancelProgress();
                    Button but = findViewById(R.id.button);
                    but.setEnabled(true);
                    Toast.makeText(MainActivity.this, getStringResourceByName("error"), Toast.LENGTH_LONG).show();
                });


                FetchListener fetchListener = new FetchListener() {
                    @Override
                    public void onWaitingNetwork(@NotNull Download download) {

                    }

                    @Override
                    public void onAdded(@NotNull Download download) {

                    }

                    @Override
                    public void onQueued(@NotNull Download download, boolean b) {
                        if (request_to_download.getId() == download.getId()) {

                        }
                    }

                    @Override
                    public void onCompleted(@NotNull Download download) {
                        // Closing here ends this attempt's instance; the next attempt builds a new
                        // one in onPostExecute.
                        fetch.close();
                        Button but = findViewById(R.id.button);
                        but.setEnabled(true);
                        cancelProgress();


                        // With an interstitial loaded, its callback opens Completed after the ad;
                        // otherwise Completed opens immediately with the same path.
                        if(interstitialAd != null) {
                            interstitialAd.show(MainActivity.this);
                            System.out.println("Ad should be shown now!");
                        }else {
                            Intent completed = new Intent(MainActivity.this, Completed.class);
                            System.out.println("Uri" + download.getFile());
                            completed.putExtra("filepath", public_result);
                            startActivity(completed);
                        }

                    }

                    @Override
                    public void onProgress(@NotNull Download download, long l, long l1) {

                        // Only events for this request's id move the bar. Fetch's percentage plus
                        // the 10 to 12 left from the lookup can pass 100, for example 95 + 11 =
                        // 106, which ProgressUpdate clamps to 100.
                        if (request_to_download.getId() == download.getId()) {
                            int progress_number = download.getProgress() + progress;
                            ProgressUpdate(progress_number);
                        }
                    }

                    @Override
                    public void onPaused(@NotNull Download download) {

                    }

                    @Override
                    public void onResumed(@NotNull Download download) {

                    }

                    @Override
                    public void onCancelled(@NotNull Download download) {

                    }

                    @Override
                    public void onRemoved(@NotNull Download download) {

                    }

                    @Override
                    public void onDeleted(@NotNull Download download) {

                    }

                    @Override
                    public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int i) {

                    }

                    @Override
                    public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> list, int i) {

                    }

                    @Override

                    public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
                        // A failed download closes the instance and resets the dialog and the button
                        // so the user can try again.
                        fetch.close();
                        cancelProgress();
                        Button but = findViewById(R.id.button);
                        but.setEnabled(true);
                        Toast.makeText(MainActivity.this, getStringResourceByName("error"), Toast.LENGTH_LONG).show();

                    }
                };
                fetch.addListener(fetchListener);


            }
            catch (Exception e) {
                // Any exception while building or queueing the request resets the dialog and
                // button the same way as a bad link.
                cancelProgress();
                Button but = findViewById(R.id.button);
                but.setEnabled(true);
                Toast.makeText(MainActivity.this, getStringResourceByName("wrong_url"), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        }

    }


    /**
     * Assigned per attempt in GetLink.onPostExecute and closed when that attempt completes or
     * fails.
     */
    private Fetch fetch;
    public boolean allDownloader(String url)  throws IOException {
        mp4_url = "";
        try {
            String urls = "https://downloader.example/mobile/android_app_abc.php?url=" + URLEncoder.encode(url, "UTF-8");
            new GetLink().execute(urls);

        } catch (Exception e) {
            cancelProgress();
            Toast.makeText(MainActivity.this, getStringResourceByName("wrong_url"), Toast.LENGTH_LONG).show();
            Button but = findViewById(R.id.button);
            but.setEnabled(true);
            // false only when building or starting the lookup throws; true means the task was
            // started, not that a file was found.
            return false;
        }
            return true;
        }

        /**
         * Holds the last offset from GetLink and is added to each Fetch percentage; a new GetLink
         * run overwrites it.
         */
        public int progress = 0;


        public void ProgressUpdate(int progress) {
            // Only the upper bound is clamped. pDialog must exist, so showProgress has to run
            // before any update, and the max is set to 100 on each call so values act as
            // percentages.
            if (progress > 100) {
                progress = 100;
            }
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgress(progress);

        }

        public String getfilename(String mp4_url) {
            SimpleDateFormat timestamp = new SimpleDateFormat("yyyyMMddHHmmss");
            String timestamps = timestamp.format(new Date());
            String video_name;
            // A .mp3 anywhere in the URL, including its query, selects the mp3 extension, and
            // everything else is saved as mp4. The name is download_ plus the 14-digit
            // yyyyMMddHHmmss time and _.mp3 or _.mp4, so two files started in the same second
            // share a path.
            if (mp4_url.contains(".mp3")) {
                video_name = "download_" + timestamps + "_.mp3";
            } else {
                video_name = "download_" + timestamps + "_.mp4";
            }
            return video_name;
        }
    }
