package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one sound resource, a tune or an effect, through an MMAPI Player whose events go to
 * PlayerEventListener. When the platform has no player for the resource every call does nothing.
 */
public final class MidiPlayer
{
  private Player player;
  private boolean looping;

  public MidiPlayer(String resource, String contentType)
  {
    try
    {
      InputStream stream = getClass().getResourceAsStream(resource);
      // Content types are case-insensitive, while some platforms compare them exactly.
      player = Manager.createPlayer(stream, contentType.toLowerCase());
      if (player != null)
      {
        player.addPlayerListener(new PlayerEventListener());
        player.realize();
        player.prefetch();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void setLooping(boolean looping)
  {
    this.looping = looping;
  }

  /**
   * Level 0 to 100, applied at once, also while playing.
   */
  public void setVolume(int level)
  {
    if (player != null)
    {
      VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
      if (control != null)
      {
        control.setLevel(level);
      }
    }
  }

  /**
   * Starts playing the given number of times, or endlessly when looping. A player that is already
   * playing goes on.
   */
  public void play(int times)
  {
    try
    {
      if (player != null && player.getState() != Player.STARTED)
      {
        player.setLoopCount(looping ? -1 : times);
        player.start();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void stop()
  {
    try
    {
      if (player != null)
      {
        player.stop();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void close()
  {
    if (player != null)
    {
      player.close();
      player = null;
    }
  }
}
