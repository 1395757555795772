package com.drarirex.amcompany.hidecontacts.Servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.drarirex.amcompany.hidecontacts.R;

public class ServicioAlarma extends Service {

    //Declaramos el objeto MediaPlayer como OBJETO GLOBAL
    //en la clase, para poder ejecutarle desde cualquier ¡¡Método!! de ella.
    MediaPlayer reproductor;

    //Método OnCreate: se ejecuta cuando se crea el objeto
    //Es decir, cuando se crea el Servicio por primera vez
    @Override
    public void onCreate() {
        // If any step fails, reproductor may stay null or unprepared. The calls in onStartCommand
        // and onDestroy are wrapped in try, so those failures are silently ignored.
        try {
            reproductor = new MediaPlayer();
            reproductor.setLooping(true);
            reproductor.setAudioStreamType(AudioManager.STREAM_ALARM);
            reproductor.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarma));
            // prepare() is synchronous, so start() can be called directly in onStartCommand.
            reproductor.prepare();
        } catch (Exception e) {

        }
    }

    //Método OnStartCommand: se ejecuta cada vez que se llama
    //a startService()
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try
        {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Sets the alarm stream to its maximum on every start. Flags 0 show no volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
        }
        catch (Exception e){}
        //Iniciamos la reproducción de la música en loop
        try { reproductor.start();}catch (Exception e){}
        // With START_STICKY the system recreates the service after killing it, and the intent may
        // then be null. The intent is not read here.
        return Service.START_STICKY;
    }

    //Método OnDestroy: se ejecuta cuando se destruye el servicio,
    //detiene la reproducción
    @Override
    public void onDestroy() {
        try {
            reproductor.stop();
            reproductor.release();
            stopSelf();
        } catch (Exception e) {

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and only runs through startService().
        return null;
    }



}
