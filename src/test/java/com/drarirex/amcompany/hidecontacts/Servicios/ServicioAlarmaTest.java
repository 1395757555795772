/*
 * Starts ServicioAlarma under Robolectric and checks three things: its player loops the raw alarm
 * sound, the alarm stream sits at its maximum volume, and playback stops once the service is
 * destroyed.
 */
package com.drarirex.amcompany.hidecontacts.Servicios;

import static org.junit.Assert.*;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import com.drarirex.amcompany.hidecontacts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J9: the alarm plays its sound in a loop at full alarm volume until the service stops. */
@RunWith(RobolectricTestRunner.class)
public class ServicioAlarmaTest {

    @Test
    public void alarmLoopsAtFullVolumeUntilStopped() {
        Context app = RuntimeEnvironment.getApplication();
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.alarma);
        // ShadowMediaPlayer must have media info registered for the exact data source the service
        // opens. Here that is a 500 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(500, 0));

        // create followed by startCommand(flags 0, startId 1) runs onCreate and onStartCommand as
        // the system would.
        ServiceController<ServicioAlarma> controller = Robolectric.buildService(ServicioAlarma.class).create().startCommand(0, 1);
        ServicioAlarma service = controller.get();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(service.reproductor.isPlaying());
        assertTrue(service.reproductor.isLooping());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // destroy runs onDestroy, after which the player must no longer be playing.
        controller.destroy();
        assertFalse(service.reproductor.isPlaying());
    }
}
