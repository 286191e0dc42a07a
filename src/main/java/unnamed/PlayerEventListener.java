/*
 * Stores every player event name in MainCanvas.statusMessage and adds one to MainCanvas.errorCount
 * when the event is "error".
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import com.fenvinix.title.MainCanvas;

public final class PlayerEventListener implements PlayerListener {
    public final void playerUpdate(Player player, String event, Object eventData) {
        if(event == "error") {
            MainCanvas.errorCount++;
        }

        MainCanvas.statusMessage = event;
    }
}
