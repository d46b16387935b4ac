/*
 * Static wrapper around one SoundPool for game sounds. initSounds creates the pool, the index map
 * and the audio manager, addSound loads a resource under an index the caller chooses, and the play
 * methods look that index up to get the pool's sound ID. initSounds must run before the other
 * calls. After cleanup, the pool is gone until initSounds runs again. getInstance only hands out a
 * singleton object; all state is static.
 */
package com.ts.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class aSounds {
	private static SoundPool soundPool;
    private static HashMap<Integer, Integer> soundPoolMap;
    private static AudioManager  mAudioManager;
    private static aSounds _instance;
    private static Context mContext;
	
	public static synchronized aSounds getInstance() {
        if (_instance == null) {
            _instance = new aSounds() ;
        }
        return _instance ;
    }
	
	private aSounds()
	{
	}
	
	public static void initSounds(Context theContext) 
    { 
         mContext = theContext;

         // Allows up to 8 streams at once on the music stream.
         soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
         soundPoolMap = new HashMap<Integer, Integer>(); 
         mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
         mAudioManager.loadSoundEffects();
    } 
	
	public static void loadSounds() 
    { 
         //loaded on demand when adding the sounds
    }
	
	public static void addSound(int Index,int SoundID)
    {
         if(soundPoolMap!=null)
              soundPoolMap.put(Index, soundPool.load(mContext, SoundID, 1));
    }
	
	public static int playSound(int index,float speed)
	{
         int streamId = -1;
         if(soundPool!=null)
         {
	         float streamVolumeFl = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	         float maxVolumeFl = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	         // Plays at the user's current music volume as a fraction; for example, level 7 of a
	         // maximum of 15 gives about 0.47 on both channels.
	         float volume = streamVolumeFl / maxVolumeFl;
	         if(soundPoolMap.containsKey(index))
	         {
	            // Priority 1, loop 0 (play once), and speed as the playback rate.
	            streamId =  soundPool.play(soundPoolMap.get(index), volume, volume, 1, 0, speed);
	         }
         }
         // -1 when the pool is not set up or the index was never added.
         return streamId;
    }
	
	public static int playSoundLoop(int index,float speed)
    {
         int streamId = -1;
         if(soundPool!=null)
         {
	         float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	         // Loop -1 repeats until stopped, at rate 1. The volume passed here is the raw stream
	         // level, not the ratio that playSound uses.
	         streamId =  soundPool.play(soundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);
         }
         return streamId;
    }
	
	public static void stopSound(int streamId)
    {
         soundPool.stop(streamId);
    }
	
	public static void pauseSound(int streamId)
    {
         soundPool.pause(streamId);
    }
	
	public static void resumeSound(int streamId)
    {
         soundPool.resume(streamId);
    }
	
	public static void unloadSound(int index)
    {
         soundPool.unload(soundPoolMap.get(index));
    }
	
	public static void cleanup()
    {
         soundPool.release();
         // Set to null so that playSound and playSoundLoop return -1 after cleanup.
         soundPool = null;
         soundPoolMap.clear();
         mAudioManager.unloadSoundEffects();
         _instance = null;
    }
}
