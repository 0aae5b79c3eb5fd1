/*
 * Inert stream: every control and media call does nothing, numeric queries report zero, device and
 * video getters return null, and play and publish report success.
 */
package app.binary;

import com.quanoria.uv.client.ICamera;
import com.quanoria.uv.client.IMicrophone;
import com.quanoria.uv.client.rtmp.INetStream;
import com.quanoria.uv.client.rtmp.IVideo;

/**
 * No-op NetStream.
 */
public class NullNetStream extends AbstractNetStream
{
    @Override
    public void attachAudio(IMicrophone microphone)
    {
    }

    @Override
    public void attachCamera(ICamera camera, int interval)
    {
    }

    @Override
    public double bufferLength()
    {
        return 0;
    }

    @Override
    public int bufferSize()
    {
        return 0;
    }

    @Override
    public long bytesLoaded()
    {
        return 0;
    }

    @Override
    public long bytesTotal()
    {
        return 0;
    }

    @Override
    public int clearBuffer()
    {
        return 0;
    }

    @Override
    public double currentFPS()
    {
        return 0;
    }

    @Override
    public ICamera getCamera()
    {
        // Null rather than a placeholder camera, so callers must check before use; getMicrophone
        // and getVideo behave the same way.
        return null;
    }

    @Override
    public INetStream.Info getInfo()
    {
        // A fresh Info on every call, so changes made to one returned object are not seen by later
        // calls.
        return new INetStream.Info();
    }

    @Override
    public IMicrophone getMicrophone()
    {
        return null;
    }

    @Override
    public IVideo getVideo()
    {
        return null;
    }

    @Override
    public double liveDelay()
    {
        return 0;
    }

    @Override
    public void pause()
    {
    }

    @Override
    public boolean play(IVideo video, Object... args)
    {
        // Returns true although nothing is played, so code that checks the result continues as if
        // playback started; publish does the same.
        return true;
    }

    @Override
    public boolean publish(String name, String type)
    {
        return true;
    }

    @Override
    public void receiveAudio(boolean flag)
    {
    }

    @Override
    public void receiveVideo(boolean flag)
    {
    }

    @Override
    public void resume()
    {
    }

    @Override
    public void seek(double offset)
    {
    }

    @Override
    public void send(String handler, Object... args)
    {
    }

    @Override
    public double time()
    {
        return 0;
    }

    @Override
    public void togglePause()
    {
    }
}
