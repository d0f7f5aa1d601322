package render;

/**
 * One of a SoundSynth tone's envelopes, the curve that shapes one of its parameters over the
 * tone's length. SoundSynth only holds them and nothing in the client reads one yet, so the class
 * has no members.
 */
final class Envelope {
}
