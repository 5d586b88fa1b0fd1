/*
 * Decodes the protocol buffer wire format from a slice of a byte array, with a cursor that moves
 * forward except through rewindToPosition. Every read is checked against bufferEnd, which
 * pushLimit clips to the end of the current nested message so that readTag reports the end at that
 * boundary; popLimit restores the outer bound. readMessage ties these together: it reads a length,
 * pushes a limit, lets the message merge itself from this stream, checks that it stopped at the
 * boundary, then pops the limit. Failures are thrown as ProtoParseException, which rethrow passes
 * out of methods that declare no throws clause.
 */
package com.tencent.klevin.codedinput;

public final class CodedInputStream {

    /**
     * Held as given, not copied; reads index it by absolute position, starting at the offset
     * passed to newInstance.
     */
    private final byte[] buffer;
    /**
     * Most recent value returned by readTag, 0 at the end of data; checkLastTagWas compares
     * against it.
     */
    private int lastTag;
    /**
     * Absolute index of the next byte, not relative to bufferStart; getPosition converts it.
     */
    private int bufferPos;
    private int bufferStart;
    /**
     * Exclusive end of readable bytes, lowered to currentLimit while a limit is pushed so that
     * isAtEnd and readRawByte stop there.
     */
    private int bufferEnd;
    /**
     * Absolute index where the current nested message ends; MAX_VALUE means no limit is pushed.
     */
    private int currentLimit = Integer.MAX_VALUE;
    /**
     * Bytes cut off bufferEnd by the current limit, added back whenever the limit changes.
     */
    private int bufferSizeAfterLimit;
    private int recursionDepth;
    /**
     * Nesting depth at which readMessage refuses to descend further.
     */
    private int recursionLimit = 64;


    private CodedInputStream(final byte[] buffer, final int off, final int len) {
        this.buffer = buffer;
        bufferStart = off;
        bufferEnd = off + len;
        bufferPos = off;
    }


    public static CodedInputStream newInstance(final byte[] buf, final int off,
                                               final int len) {
        return new CodedInputStream(buf, off, len);
    }

    /**
     * Adds the hidden tail back, then clips again against currentLimit. Example: bufferEnd 100
     * with a limit at 40 gives bufferSizeAfterLimit 60 and bufferEnd 40; popping back to no limit
     * adds the 60 back, giving 100, and sets the tail to 0.
     */
    private void recomputeBufferSizeAfterLimit() {
        bufferEnd += bufferSizeAfterLimit;
        final int bufferEnd = this.bufferEnd;
        if (bufferEnd > currentLimit) {
            bufferSizeAfterLimit = bufferEnd - currentLimit;
            this.bufferEnd -= bufferSizeAfterLimit;
        } else {
            bufferSizeAfterLimit = 0;
        }
    }

    /**
     * oldLimit is the value returned by the matching pushLimit; limits are popped in the reverse
     * order they were pushed.
     */
    public void popLimit(final int oldLimit) {
        currentLimit = oldLimit;
        recomputeBufferSizeAfterLimit();
    }

    /**
     * Eight little-endian bytes taken as IEEE 754 bits.
     */
    public double readDouble() {
        return Double.longBitsToDouble(readRawLittleEndian64());
    }


    public int readInt32() {
        return readRawVarint32();
    }


    public long readInt64() {
        return readRawVarint64();
    }

    /**
     * Consumes one field's value after its tag has been read; returns false only for an end-group
     * tag, which tells skipMessage that the enclosing group is over.
     */
    public boolean skipField(int tag) {
        try {
            // Wire types: 0 varint, 1 fixed64, 2 length-delimited, 3 start group, 4 end group, 5 fixed32
            switch (ProtoWireFormat.getTagWireType(tag)) {
                case 0:
                    readInt32();
                    return true;
                case 1:
                    readRawLittleEndian64();
                    return true;
                case 2:
                    final int length = readRawVarint32();
                    skipRawBytes(length);
                    return true;
                // A group is skipped up to its end-group tag, which must carry the same field
                // number as the start tag.
                case 3:
                    skipMessage();
                    checkLastTagWas(ProtoWireFormat.makeTag(ProtoWireFormat.getTagFieldNumber(tag), 4));
                    return true;
                case 4:
                    return false;
                case 5:
                    readRawLittleEndian32();
                    return true;
                default:
                    throw ProtoParseException.invalidWireType();
            }
        } catch (final Throwable th) {
            throw rethrow(th);
        }
    }


    /**
     * Masking with 0xff stops sign extension of each byte; bytes 01 02 03 04 yield 0x04030201.
     */
    public int readRawLittleEndian32() {
        final byte b1 = readRawByte();
        final byte b2 = readRawByte();
        final byte b3 = readRawByte();
        final byte b4 = readRawByte();
        return (((int) b1 & 0xff)) | (((int) b2 & 0xff) << 8) | (((int) b3 & 0xff) << 16)
                | (((int) b4 & 0xff) << 24);
    }


    public long readRawLittleEndian64() {
        final byte b1 = readRawByte();
        final byte b2 = readRawByte();
        final byte b3 = readRawByte();
        final byte b4 = readRawByte();
        final byte b5 = readRawByte();
        final byte b6 = readRawByte();
        final byte b7 = readRawByte();
        final byte b8 = readRawByte();
        return (((long) b1 & 0xff)) | (((long) b2 & 0xff) << 8) | (((long) b3 & 0xff) << 16) | (((long) b4 & 0xff) << 24)
                | (((long) b5 & 0xff) << 32) | (((long) b6 & 0xff) << 40) | (((long) b7 & 0xff) << 48)
                | (((long) b8 & 0xff) << 56);
    }

    /**
     * Seven bits per byte, low group first; a byte with its top bit clear, which is non-negative
     * as a Java byte, ends the value. Example: 0xAC 0x02 gives 44 from the first byte and 2 << 7 =
     * 256 from the second, so 300.
     */
    public int readRawVarint32() {
        try {
            byte tmp = readRawByte();
            if (tmp >= 0) {
                return tmp;
            }
            int result = tmp & 0x7f;
            if ((tmp = readRawByte()) >= 0) {
                result |= tmp << 7;
            } else {
                result |= (tmp & 0x7f) << 7;
                if ((tmp = readRawByte()) >= 0) {
                    result |= tmp << 14;
                } else {
                    result |= (tmp & 0x7f) << 14;
                    if ((tmp = readRawByte()) >= 0) {
                        result |= tmp << 21;
                    } else {
                        result |= (tmp & 0x7f) << 21;
                        // Only the low four bits of the fifth byte fit, in bits 28 to 31; if its
                        // top bit is set, up to five more bytes are read and dropped, for ten
                        // bytes in all.
                        result |= (tmp = readRawByte()) << 28;
                        if (tmp < 0) {
                            // Discard upper 32 bits.
                            for (int i = 0; i < 5; i++) {
                                if (readRawByte() >= 0) {
                                    return result;
                                }
                            }
                            throw ProtoParseException.malformedVarint();
                        }
                    }
                }
            }
            return result;
        } catch (final Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Ten bytes at most, at shifts 0, 7 and so on up to 63; the tenth byte contributes only its
     * lowest bit.
     */
    public long readRawVarint64() {
        try {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                final byte b = readRawByte();
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw ProtoParseException.malformedVarint();
        } catch (final Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Decodes UTF-8 in place when the whole string lies before bufferEnd; a zero size, or one past
     * bufferEnd, goes through readRawBytes, which yields an empty string for zero and throws for a
     * negative or truncated size.
     */
    public String readString() {
        final int size = readRawVarint32();
        if (size <= (bufferEnd - bufferPos) && size > 0) {
            final String result = new String(buffer, bufferPos, size, ProtoCharsets.UTF_8);
            bufferPos += size;
            return result;
        }
        return new String(readRawBytes(size), ProtoCharsets.UTF_8);
    }

    /**
     * Returns 0 at the end of data or of the current limit; a tag of 0 in the data itself is
     * rejected, so 0 only ever marks the end.
     */
    public int readTag() {
        try {
            if (isAtEnd()) {
                lastTag = 0;
                return 0;
            }

            lastTag = readRawVarint32();
            if (lastTag == 0) {
                throw ProtoParseException.invalidTag();
            }
            return lastTag;
        } catch (final Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Stops at the end of data or limit, or after an end-group tag, which stays in lastTag for the
     * caller to check.
     */
    public void skipMessage() {
        int tag;
        do {
            tag = readTag();
            if (tag == 0) {
                break;
            }
        } while (skipField(tag));
    }

    public void checkLastTagWas(final int value) {
        try {
            if (lastTag != value) {
                throw ProtoParseException.invalidEndTag();
            }
        } catch (final Throwable th) {
            throw rethrow(th);
        }
    }


    /**
     * byteLimit counts from the cursor and becomes an absolute index that may not reach past the
     * enclosing limit; the old limit is returned for popLimit.
     */
    public int pushLimit(int byteLimit) throws ProtoParseException {
        if (byteLimit < 0) {
            throw ProtoParseException.negativeSize();
        }
        byteLimit += bufferPos;
        final int oldLimit = currentLimit;
        // A sum past Integer.MAX_VALUE wraps negative: it is past the limit too.
        if (byteLimit < 0 || byteLimit > oldLimit) {
            throw ProtoParseException.truncatedMessage();
        }
        currentLimit = byteLimit;

        recomputeBufferSizeAfterLimit();

        return oldLimit;
    }

    /**
     * When size runs past the limit, the cursor is first moved to the limit and then the read
     * fails.
     */
    public byte[] readRawBytes(final int size) {
        try {
            if (size < 0) {
                throw ProtoParseException.negativeSize();
            }

            if (bufferPos + size > currentLimit) {
                // Read to the end of the stream anyway.
                skipRawBytes(currentLimit - bufferPos);
                // Then fail.
                throw ProtoParseException.truncatedMessage();
            }

            if (size <= bufferEnd - bufferPos) {
                // We have all the bytes we need already.
                final byte[] bytes = new byte[size];
                System.arraycopy(buffer, bufferPos, bytes, 0, size);
                bufferPos += size;
                return bytes;
            }
            throw ProtoParseException.truncatedMessage();
        } catch (final Throwable th) {
            throw rethrow(th);
        }
    }


    /**
     * position counts from bufferStart, as getPosition does, and may only move the cursor back or
     * leave it; the limit is not changed.
     */
    public void rewindToPosition(final int position) {
        if (position > bufferPos - bufferStart) {
            throw new IllegalArgumentException("Position " + position
                    + " is beyond current " + (bufferPos - bufferStart));
        }
        if (position < 0) {
            throw new IllegalArgumentException("Bad position " + position);
        }
        bufferPos = bufferStart + position;
    }

    /**
     * Also true at the end of the current limit, since bufferEnd is clipped to it.
     */
    public boolean isAtEnd() {
        return bufferPos == bufferEnd;
    }

    /**
     * Depth is checked before the limit is pushed; mergeFrom reads fields until readTag returns 0
     * at the limit, and checkLastTagWas(0) rejects a message that stopped early on an end-group
     * tag.
     */
    public void readMessage(final ProtoMessage msg) {
        try {
            final int length = readRawVarint32();
            if (recursionDepth >= recursionLimit) {
                throw ProtoParseException.recursionLimitExceeded();
            }
            final int limit = pushLimit(length);
            ++recursionDepth;
            msg.mergeFrom(this);
            checkLastTagWas(0);
            --recursionDepth;
            popLimit(limit);
        } catch (final Throwable th) {
            throw rethrow(th);
        }
    }


    /**
     * Same bounds rules as readRawBytes, moving the cursor without copying.
     */
    public void skipRawBytes(final int size) throws ProtoParseException {
        if (size < 0) {
            throw ProtoParseException.negativeSize();
        }

        if (bufferPos + size > currentLimit) {
            // Read to the end of the stream anyway.
            skipRawBytes(currentLimit - bufferPos);
            // Then fail.
            throw ProtoParseException.truncatedMessage();
        }

        if (size <= bufferEnd - bufferPos) {
            // We have all the bytes we need already.
            bufferPos += size;
            return;
        }
        throw ProtoParseException.truncatedMessage();
    }

    /**
     * Fails at bufferEnd, so no read crosses the current limit.
     */
    public byte readRawByte() {
        try {
            if (bufferPos == bufferEnd) {
                throw ProtoParseException.truncatedMessage();
            }
            return buffer[bufferPos++];
        } catch (final Throwable th) {
            throw rethrow(th);
        }
    }


    /**
     * Offset from the start of the slice, in the form rewindToPosition accepts.
     */
    public int getPosition() {
        return bufferPos - bufferStart;
    }

    /**
     * The unchecked cast to T lets a checked exception leave without being declared; it always
     * throws, and its return type only lets callers write throw rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable tx) throws T {
        throw (T) tx;
    }
}
