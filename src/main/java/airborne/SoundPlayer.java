/*
 * Wraps one media Player that plays a WAV resource and listens to its own events. load creates the
 * player and registers this object as its listener. play sets the volume, realizing the player
 * first if needed, then starts it. When the media ends, playerUpdate restarts it if loopCount is
 * 0, or otherwise deallocates it if the sound was loaded without looping.
 */
package airborne;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

class SoundPlayer implements PlayerListener{
	Player player = null;

	// 0 restarts playback whenever the media ends
	int loopCount = 1;
	int volume =100;

	boolean closed = false;
	boolean releaseOnEnd=true;
	boolean paused=false;

	/**
	 * releaseOnEnd is the inverse of loop, so a looping sound keeps its resources when the media
	 * ends; load errors are only printed.
	 */
	public void load(String fileName, boolean loop) {
		try {
			this.releaseOnEnd = !loop;
			player = Manager.createPlayer(getClass()
					.getResourceAsStream(fileName), "audio/x-wav");
			player.addPlayerListener(this);
		} catch (Exception e) {
			System.err.println("load sound err");
		}
	}

	public void setVolume(int vol) {
		try {
			this.volume = vol;
			// An unrealized player is realized before its VolumeControl is looked up.
			if (player.getState() == Player.UNREALIZED) {
				player.realize();
			}
			VolumeControl vc = (VolumeControl) player
					.getControl("VolumeControl");
			vc.setLevel(volume);
		} catch (Exception e) {
		}
	}

	/**
	 * loopCount is stored only when a player exists; passing 0 makes playerUpdate call play again
	 * at the stored volume.
	 */
	public void play(int loopCount, int vol) {
		setVolume(vol);

		try {
			if (player != null) {
				this.loopCount = loopCount;
				player.start();

			}
		} catch (Exception e) {
		}
	}

	public void stop() {
		try {
			// Resetting to 1 before stopping keeps playerUpdate from restarting the sound.
			this.loopCount = 1;
			if (player != null) {
				player.stop();

			}
		} catch (Exception e) {
		}
	}

	public void deallocate() {
		try {
			// Only a prefetched player is deallocated; players in other states are left as they
			// are.
			if (player.getState() == Player.PREFETCHED) {
				player.deallocate();
			}
		} catch (Exception e) {
		}
	}

	public void close() {
		if (player != null){
			player.close();
		}
	}

	public int getState() {
		// -2 reports that no player was loaded, apart from the Player state values.
		if (player == null)
			return -2;
		return player.getState();
	}

	public void playerUpdate(Player player, String event, Object eventData) {
		try {
			if (event.equals(PlayerListener.END_OF_MEDIA)) {
				if (loopCount == 0) {
					play(0, volume);

				} else if (releaseOnEnd) {
					try {
						player.deallocate();
					} catch (Exception e) {
					}
				}
			} else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {

			} else if (event.equals(PlayerListener.DEVICE_AVAILABLE)) {
				// A sound set to loop restarts once the device is available again.
				if (loopCount == 0) {
					play(0, volume);

				}
			}
		} catch (Exception ex) {
		}
	}
}
