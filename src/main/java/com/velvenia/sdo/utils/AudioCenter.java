/*
 * Wraps one process-wide SoundPool behind static calls, so Unity-side code can load, play and
 * control short sounds by integer id. makePool must run first: until it does, load returns -1 and
 * every other call does nothing, because each one checks the pool for null. load returns the
 * pool's sample id, and a load-complete listener adds the ids that loaded with status 0 to
 * soundsSet. play refuses any id not in that set, so asking for a sound before its decode finishes
 * gives -1 instead of playing it. releasePool frees the pool and empties the set, and makePool can
 * then build a new pool.
 */
package com.velvenia.sdo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.Builder;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("UseSparseArrays") public class AudioCenter { 

	/**
	 * Built only on API 21 and up, and kept after releasePool, so a later makePool there reuses
	 * the first maxStreams value.
	 */
	@SuppressLint("NewApi") private static Builder soundPoolBuilder = null;
	private static SoundPool soundPool = null;
    // ids of sounds whose loading has completed; the pool's thread adds while Unity's reads
    private static Set<Integer> soundsSet = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * Creates nothing when a pool already exists, so a second call with a different maxStreams has
     * no effect until releasePool runs.
     */
    public static void makePool(final int maxStreams) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null == soundPoolBuilder) {
                soundPoolBuilder = new SoundPool.Builder();
                AudioAttributes.Builder attr = new AudioAttributes.Builder();
                // Uses the same music stream that the pre-21 constructor is given, so both
                // branches route sound alike.
                attr.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                soundPoolBuilder.setAudioAttributes(attr.build());
                soundPoolBuilder.setMaxStreams(maxStreams);
            }
            if (null == soundPool) {
                soundPool = soundPoolBuilder.build();
            }
        }
        else {
            if (null == soundPool) {
                soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
            }
        }
   }

   /**
    * Uses Unity's current activity as the context for asset access; onlyLoadFromDisk is passed
    * through as loadFromSD.
    */
   public static int load(String source, int priority, boolean onlyLoadFromDisk) {
       return load(UnityPlayer.currentActivity, source, priority, onlyLoadFromDisk);
   }
   
   // loadFromSD: load from a file path, otherwise from the apk assets
   public static int load(Context context, String source, int priority, boolean loadFromSD) {
       // Stays -1 when there is no pool, the asset cannot be opened or the pool load throws.
       int id = -1;
       try {
           if (null != soundPool) {
               if (loadFromSD) {
                   id = soundPool.load(source, priority);
               }
               else {
                   // openFd throws for assets stored compressed in the apk, which lands in the
                   // catch below and returns -1.
                   AssetFileDescriptor fd = context.getAssets().openFd(source);
                   if (null == fd) return id;

                   id = soundPool.load(fd, priority);
                   fd.close();
               }
               // remember the ids that finished loading so they can be played
               soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
                   public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                       // Nonzero status means the load failed; such ids never enter the set, so
                       // play keeps rejecting them.
                       if (status == 0) soundsSet.add(sampleId);
                   }
               });
           }
       } catch (Exception e) {
           // If fd.close or the listener setup throws after the pool load succeeded, id already
           // holds the sample id and is still returned.
           e.printStackTrace();
       } catch (Throwable e) {
       }
       return id;
   }
   
   /**
    * The id leaves the set only when the pool confirms the unload, so an unknown id leaves the set
    * unchanged.
    */
   public static void unload(int id) {
       if (null != soundPool) {
           if (soundPool.unload(id)) {
               soundsSet.remove(id);
           }
       }
   }

   // returns the streamID, or -1 if the sound was not played
   public static int play(int id, float leftVolume, float rightVolume, int priority, int loop, float rate) {
       int streamID = -1;
       try {
           // The set check means a freshly loaded id plays only after its load-complete callback
           // has arrived.
           if (soundsSet.contains(id) && null != soundPool) {
               // loop -1 repeats forever and 0 plays once; rate 1.0 is normal speed.
               streamID = soundPool.play(id, leftVolume, rightVolume, priority, loop, rate);
           }
       } catch (Exception e) {
           e.printStackTrace();
       } catch (Throwable e) {
       }
       return streamID;
   }

   public static void stop(int streamID) {
       // Rejects the -1 that play returns on failure, so callers can pass play's result straight
       // in; the same guard is used by each stream call below.
       if (null != soundPool && streamID >= 0) {
           soundPool.stop(streamID);
       }
   }

   public static void pause(int streamID) {
       // Pauses one stream; resume continues it from where it stopped.
       if (null != soundPool && streamID >= 0) {
           soundPool.pause(streamID);
       }
   }

   public static void resume(int streamID) {
       if (null != soundPool && streamID >= 0) {
           soundPool.resume(streamID);
       }
   }

   public static void setVolume(int streamID, float leftVolume, float rightVolume) {
       // Volumes apply per channel, each from 0.0 to 1.0.
       if (null != soundPool && streamID >= 0) {
           soundPool.setVolume(streamID, leftVolume, rightVolume);
       }
   }

   public static void setLoop(int streamID, int loop) {
       // Takes the same loop values as play: -1 forever, 0 no repeat.
       if (null != soundPool && streamID >= 0) {
           soundPool.setLoop(streamID, loop);
       }
   }

   public static void setPriority(int streamID, int priority) {
       if (null != soundPool && streamID >= 0) {
           soundPool.setPriority(streamID, priority);
       }
   }

   public static void setRate(int streamID, float rate) {
       if (null != soundPool && streamID >= 0) {
           soundPool.setRate(streamID, rate);
       }
   }

   /**
    * After this, every call behaves as before makePool until makePool runs again.
    */
   public static void releasePool() {
       if (null != soundPool) {
    	   soundPool.release();
		   soundPool = null;
	   }
       // Cleared outside the null check, so the set empties even when no pool exists.
       soundsSet.clear();
   }

}
