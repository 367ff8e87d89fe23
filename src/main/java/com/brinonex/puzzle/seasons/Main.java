/*
 * Hosts the puzzle game's fragments, background music, sound effects and the cached background
 * image. onCreate reads the music/sound flags and the stored unlock keys from shared preferences,
 * then starts on the game-type fragment. OnAction swaps fragments when the game-type, select or
 * game screens report an action, adding each swap to the back stack. Music follows the lifecycle:
 * it starts in onResume and is released in onPause, and its position is kept in trackPosition so
 * playback resumes where it stopped. Rate and Update reach this activity through the static
 * getInstance to play click sounds.
 */
package com.brinonex.puzzle.seasons;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.brinonex.puzzle.seasons.classes.Settings;
import com.brinonex.puzzle.seasons.util.Util;

import java.io.InputStream;

public class Main extends FragmentActivity implements FragmentGameType.OnActionListener, FragmentSelect.OnActionListener
{
    public final static String	ADV_ID = "YOUR_AD_PUBLISHER_ID";
    /**
     * Set in onCreate and returned by getInstance, so other activities can call playClick; it
     * holds whichever Main instance was created most recently.
     */
    private static Main 		self;
    /**
     * Static and shared by all instances: musicStart creates it lazily, and musicStop releases it
     * and sets it back to null.
     */
    private static MediaPlayer	musicPlayer;
    /**
     * Position in milliseconds that musicStop records and musicStart seeks to; onSaveInstanceState
     * keeps it across recreation.
     */
    private int					trackPosition;
    /**
     * Static cache filled lazily by getBackground, so a recreated activity reuses the decoded
     * image instead of decoding it again.
     */
    private static Drawable		background;
    private SharedPreferences 	settings;
    /**
     * Set in onSaveInstanceState and cleared in onResume, so onDestroy can tell a destroy that
     * will be followed by recreation from a final one.
     */
    private boolean				isRotation;
    /**
     * True between onPause and onResume, so a sound that ends meanwhile leaves the music to
     * onResume.
     */
    private boolean				isPaused;
    /**
     * Kept so onActivityResult can pass purchase results to its IabHelper; it stays null until a
     * "buy" action is handled.
     */
    private FragmentBuy			fragmentBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        self 	 = this;
        // The same preferences file is opened by Rate and Update, so their flags sit beside the
        // music, sound and key entries read here.
        settings = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        Settings.MUSIC_ENABLED = settings.getBoolean(Settings.MUSIC_SETTINGS, true);
        Settings.SOUND_ENABLED = settings.getBoolean(Settings.SOUND_SETTINGS, true);

        // Adds the first fragment only on a fresh start, because on recreation the fragment
        // manager restores the fragments itself and adding again would stack duplicates.
        if (savedInstanceState == null)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragmentContainer, new FragmentGameType(), "FragmentGameType");
            ft.commit();
        }
        else trackPosition = savedInstanceState.getInt("trackPosition");
        loadData();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        isPaused = false;
        isRotation = false;
        musicStartStop();
        // Resets the shared page index each time the activity returns to the foreground.
        Settings.PAGE_LEVEL1 = 0;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        isPaused = true;
        musicStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // On a final destroy the cached background is dropped; when the activity is only being
        // recreated the cache is kept and the game fragment is told to clear its own state
        // instead.
        if (!isRotation) destroyBackground();
        else
        {
            FragmentGame fg = (FragmentGame)getSupportFragmentManager().findFragmentByTag("FragmentGame");
            if (fg != null) fg.clearAll();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("trackPosition", trackPosition);
        // Marks that the activity is being saved for recreation; onDestroy reads this flag
        // afterwards.
        isRotation = true;
    }

    public static Main getInstance()
    {
        return self;
    }

    public Drawable getBackground()
    {
        if (background == null)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Taking the larger side as width and the smaller as height sizes the image for
            // landscape whatever the current orientation; for example 1080x1920 and 1920x1080 both
            // give 1920x1080.
            int width  = Math.max(metrics.widthPixels, metrics.heightPixels);
            int height = Math.min(metrics.widthPixels, metrics.heightPixels);
            background = getImageForScreen(width, height, "bg1.jpg");
        }
        return background;
    }

    public void destroyBackground()
    {
        background = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Falls back to the default handling unless a buy fragment with a helper exists and that
        // helper reports that it handled the result.
        if (fragmentBuy == null || fragmentBuy.getIabHelper() == null ||
            !fragmentBuy.getIabHelper().handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadData()
    {
        String 	id1 	 = settings.getString("key1", null);
        String 	id2 	 = settings.getString("key2", null);
        String 	id		 = "";
        // Any exception from the device ID lookup or encryption is swallowed, and the comparison
        // below then uses the initial value of id.
        try 	{ id = Util.encrypt(getPackageName() + "codeart" + Util.getDeviceID(this, false)); }
        catch (Exception e){}
        // Premium is granted when either stored key equals the value computed for this package and
        // device; a missing key is skipped rather than compared.
        if ((id1 != null && id1.equals(id)) || (id2 != null && id2.equals(id)))
        {
            Settings.IS_PREMIUM = true;
        }
    }

    @Override
    public void OnAction(Bundle data)
    {
        String action = data.getString("action");
        if (action.equals("category"))
        {
            FragmentSelect fs = new FragmentSelect();
            fs.setArguments(data);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Detaching keeps the game-type fragment in the manager, so popping the back stack
            // reattaches it instead of building a new one.
            ft.detach(getSupportFragmentManager().findFragmentByTag("FragmentGameType"));
            ft.add(R.id.fragmentContainer, fs, "FragmentSelect");
            ft.addToBackStack("FragmentSelect");
            ft.commit();
        }
        else if (action.equals("play"))
        {
            // Drops the cached background before the game starts; the next getBackground call
            // decodes it again.
            destroyBackground();
            FragmentGame fg = new FragmentGame();
            fg.setArguments(data);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // For "play" and "buy" the bundle's "tag" entry names the fragment being left, since
            // either screen can be the caller.
            ft.detach(getSupportFragmentManager().findFragmentByTag(data.getString("tag")));
            ft.add(R.id.fragmentContainer, fg, "FragmentGame");
            ft.addToBackStack("FragmentGame");
            ft.commit();
        }
        else if (action.equals("buy"))
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Stored in the field before the transaction so onActivityResult can reach its helper
            // later.
            fragmentBuy = new FragmentBuy();
            ft.detach(getSupportFragmentManager().findFragmentByTag(data.getString("tag")));
            ft.add(R.id.fragmentContainer, fragmentBuy, "FragmentBuy");
            ft.addToBackStack("FragmentBuy");
            ft.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean b;
        // While a game fragment exists, Back runs its back animation and the key is consumed, so
        // the default back handling never runs; other keys pass to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().findFragmentByTag("FragmentGame") != null)
        {
            ((FragmentGame)getSupportFragmentManager().findFragmentByTag("FragmentGame")).animateBackKey();
            b = true;
        }
        else b = super.onKeyDown(keyCode, event);
        return b;
    }

    public void musicStartStop()
    {
        if (Settings.MUSIC_ENABLED) musicStart();
        else musicStop();
    }

    private void musicStart()
    {
        if (musicPlayer == null)
        {
            musicPlayer = new MediaPlayer();
            try
            {
                musicPlayer.reset();
                // Reads the looping track from its offset and length within the app's package; any
                // failure in this setup is swallowed, and the start call below then throws
                // IllegalStateException, which is caught.
                AssetFileDescriptor music = getAssets().openFd("music/music.mp3");
                musicPlayer.setDataSource(music.getFileDescriptor(), music.getStartOffset(), music.getLength());
                music.close();
                musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                musicPlayer.setLooping(true);
                musicPlayer.prepare();
                // Resumes from the position that musicStop saved, or from the start when it saved
                // 0.
                musicPlayer.seekTo(trackPosition);
            }
            catch (Exception e) {}
        }
        try { musicPlayer.start(); } catch (IllegalStateException ex) {}
    }

    private void musicStop()
    {
        if (musicPlayer != null)
        {
            // The position is reset first, so a player that was not playing resumes from 0 next
            // time.
            trackPosition = 0;
            if (musicPlayer.isPlaying())
            {
                trackPosition = musicPlayer.getCurrentPosition();
                musicPlayer.stop();
            }
            // The player is always released and cleared here, so every musicStart after a stop
            // builds a new one.
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    public void playClick(final int resource)
    {
        if (Settings.SOUND_ENABLED)
        {
            // Each click gets its own short-lived player that frees itself on completion, so rapid
            // clicks can overlap.
            Runnable r = new Runnable()
            {
                public void run()
                {
                    MediaPlayer mediaPlayer = MediaPlayer.create(Main.this, resource);
                    if (mediaPlayer != null)
                    {
                        try
                        {
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setOnCompletionListener(new OnCompletionListener()
                            {
                                public void onCompletion(MediaPlayer clip)
                                {
                                    clip.release();
                                }
                            });
                            mediaPlayer.start();
                        }
                        catch (IllegalStateException ex) {}
                    }
                }
            };
            // The Handler binds to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the UI thread.
            Handler handler = new Handler();
            handler.post(r);
        }
    }

    public void playFinish()
    {
        if (Settings.SOUND_ENABLED)
        {
            // Music is silenced while the finish sound plays; the completion listener then calls
            // musicStartStop, which restarts it only if music is still enabled; while the activity
            // is paused it leaves that to onResume.
            musicStop();
            Runnable r = new Runnable()
            {
                public void run()
                {
                    MediaPlayer mediaPlayer = MediaPlayer.create(Main.this, R.raw.finish);
                    if (mediaPlayer != null)
                    {
                        try
                        {
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setOnCompletionListener(new OnCompletionListener()
                            {
                                public void onCompletion(MediaPlayer clip)
                                {
                                    clip.release();
                                    if (!isPaused) musicStartStop();
                                }
                            });
                            mediaPlayer.start();
                        }
                        catch (IllegalStateException ex) {}
                    }
                }
            };
            Handler handler = new Handler();
            handler.post(r);
        }
    }

    public void saveSettings(String key, boolean value)
    {
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putBoolean(key, value);
        // commit writes synchronously; the Settings flags are not updated here, so callers must
        // change them themselves.
        settingsEditor.commit();
    }

    private Drawable getImageForScreen(int width, int height, String image)
    {
        // The target is the screen size divided by 1.5; a 1920x1080 screen gives widthT 1280 and
        // heightT 720.
        float 		factor 	 = 1.5f;
        int 		widthT 	 = (int)(width  / factor);
        int 		heightT  = (int)(height / factor);
        Bitmap	 	bitmap 	 = null;
        Options 	o 	 	 = new Options();
        // The first pass reads only the image's size, so scale can be chosen before any pixels are
        // decoded.
        o.inJustDecodeBounds = true;
        try
        {
            InputStream in = getAssets().open(image);
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            // For a 2560x1600 asset and a 1280x720 target, scale = min(2, 2) = 2, which decodes at
            // 1280x800; a result below 1 decodes at full size.
            final int scale = Math.min(o.outWidth / widthT, o.outHeight / heightT);
            o.inJustDecodeBounds = false;
            o.inSampleSize 		 = scale;
            o.inPurgeable 		 = true;
            in = getAssets().open(image);
            bitmap = BitmapFactory.decodeStream(in, null, o);
            in.close();

            float kx = bitmap.getWidth() * 1.0f / widthT;
            float ky = bitmap.getHeight() * 1.0f / heightT;
            // Uses the smaller ratio so the scaled image covers the target in both directions;
            // 1280x800 gives kx 1.0 and ky about 1.11, so k is 1.0 and the size stays 1280x800.
            float k  = Math.min(kx, ky);
            int nw	 = (int)(bitmap.getWidth() / k);
            int nh	 = (int)(bitmap.getHeight() / k);
            bitmap = Bitmap.createScaledBitmap(bitmap, nw, nh, true);

            // Crops the centre to the exact target size: for 1280x800, y = (800 - 720) / 2 = 40,
            // and the crop is 1280x720 starting at row 40.
            if (bitmap.getWidth() != widthT || bitmap.getHeight() != heightT)
            {
                int x = 0;
                int y = 0;
                if (bitmap.getWidth() != widthT)   x = (bitmap.getWidth() - widthT) / 2;
                if (bitmap.getHeight() != heightT) y = (bitmap.getHeight() - heightT) / 2;
                bitmap = Bitmap.createBitmap(bitmap, x, y, widthT, heightT);
            }
        }
        catch (Throwable e) { }
        return new BitmapDrawable(getResources(), bitmap);
    }
}
