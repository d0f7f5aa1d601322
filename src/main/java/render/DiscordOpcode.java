package render;

// The opcodes of Discord's local IPC frames, in wire order: a frame header carries the ordinal.
enum DiscordOpcode {
    HANDSHAKE,
    FRAME,
    CLOSE,
    PING,
    PONG
}
