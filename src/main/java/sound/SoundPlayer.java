/*
 * Wraps one Java Sound source picked at construction: with midi set, a sequencer opened on the
 * file's MIDI sequence that loops without end; otherwise a clip holding the whole sampled stream.
 * Exactly one of sequencer and clip is non-null afterwards. play, stop and reset each act on the
 * sequencer when it is set and on the clip otherwise. playFromStart chains stop, reset and play,
 * so a sound that is already running starts over.
 */
package sound;

import java.io.IOException;
import java.net.URL;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Plays one sound: a MIDI file as looping music through the sequencer, or a sampled file as a
 * short effect through a clip.
 */
public class SoundPlayer {
	public Sequencer sequencer = null;
	private Clip clip = null;

	public SoundPlayer(URL url, boolean midi) throws IOException, UnsupportedAudioFileException,
			LineUnavailableException, MidiUnavailableException, InvalidMidiDataException {
		if (midi) {
			sequencer = MidiSystem.getSequencer();
			sequencer.open();
			sequencer.setSequence(MidiSystem.getSequence(url));
			sequencer.setLoopCount(Sequencer.LOOP_CONTINUOUSLY);
		} else {
			clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(url));
		}
	}

	public void play() {
		if (sequencer != null)
			sequencer.start();
		else
			clip.start();
	}

	public void stop() {
		if (sequencer != null)
			sequencer.stop();
		else
			clip.stop();
	}

	public void reset() {
		if (sequencer != null)
			sequencer.setTickPosition(0);
		else
			clip.setFramePosition(0);
	}

	public void playFromStart() {
		stop();
		reset();
		play();
	}
}
