// Stand-in for the game host (Minecraft 1.21.1): a byte buffer (netty) with the game's own read and write helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.util.ByteProcessor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

public class FriendlyByteBuf extends ByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /**
     * The delegates below return this only when the wrapped buffer returns itself, and their
     * results are typed ByteBuf. In the game, the chainable members such as writeInt, writeByte
     * and skipBytes are declared to return FriendlyByteBuf. So a chain like
     * writeInt(1).writeUtf(s) compiles against the game's class but not against this stub.
     */
    private ByteBuf self(ByteBuf r) {
        return r == source ? this : r;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String s) {
        return writeUtf(s, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // This throws IllegalArgumentException, whereas the game throws netty's EncoderException
        // with the same message.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        int len = readVarInt();
        // This check, the negative-length check below and the size checks in readByteArray and
        // readVarIntArray throw IllegalStateException here, whereas the game throws netty's
        // DecoderException. Both are unchecked, but code that catches DecoderException will miss
        // these.
        if (len > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        if (len < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String s = source.toString(source.readerIndex(), len, StandardCharsets.UTF_8);
        source.skipBytes(len);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        source.writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(source.readLong());
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public byte[] readByteArray() {
        return readByteArray(source.readableBytes());
    }

    public byte[] readByteArray(int maxLength) {
        int len = readVarInt();
        if (len > maxLength) throw new IllegalStateException("ByteArray with size " + len + " is bigger than allowed " + maxLength);
        byte[] bytes = new byte[len];
        source.readBytes(bytes);
        return bytes;
    }

    public FriendlyByteBuf writeVarIntArray(int[] values) {
        writeVarInt(values.length);
        for (int v : values) writeVarInt(v);
        return this;
    }

    public int[] readVarIntArray() {
        return readVarIntArray(source.readableBytes());
    }

    public int[] readVarIntArray(int maxLength) {
        int len = readVarInt();
        if (len > maxLength) throw new IllegalStateException("VarIntArray with size " + len + " is bigger than allowed " + maxLength);
        int[] values = new int[len];
        for (int i = 0; i < len; i++) values[i] = readVarInt();
        return values;
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    /** A compound tag (or none: a single end byte). */
    public FriendlyByteBuf writeNbt(Tag tag) {
        // A null tag is written as a single end byte, as in the game. Otherwise this goes through
        // NbtIo.write, so an empty name string follows the type byte, and any tag other than a
        // compound fails the cast. The game's network form writes any tag type with no name after
        // the type byte, so these bytes do not match what the game sends.
        if (tag == null) {
            source.writeByte(Tag.TAG_END);
            return this;
        }
        try {
            NbtIo.write((CompoundTag) tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public CompoundTag readNbt() {
        // This reads the named root form written by writeNbt, so it does not parse the game's
        // nameless network bytes. It has no size quota, whereas the game caps a read at 2097152
        // bytes. A non-compound root surfaces here as an UncheckedIOException, whereas the game
        // throws DecoderException.
        if (source.getByte(source.readerIndex()) == Tag.TAG_END) {
            source.skipBytes(1);
            return null;
        }
        try {
            return NbtIo.read(new ByteBufInputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Every ByteBuf member goes to the wrapped buffer.
    @Override public ByteBufAllocator alloc() { return source.alloc(); }
    @Override public byte[] array() { return source.array(); }
    @Override public int arrayOffset() { return source.arrayOffset(); }
    @Override public ByteBuf asByteBuf() { return self(source.asByteBuf()); }
    @Override public ByteBuf asReadOnly() { return self(source.asReadOnly()); }
    @Override public int bytesBefore(byte a0) { return source.bytesBefore(a0); }
    @Override public int bytesBefore(int a0, byte a1) { return source.bytesBefore(a0, a1); }
    @Override public int bytesBefore(int a0, int a1, byte a2) { return source.bytesBefore(a0, a1, a2); }
    @Override public int capacity() { return source.capacity(); }
    @Override public ByteBuf capacity(int a0) { return self(source.capacity(a0)); }
    @Override public ByteBuf clear() { return self(source.clear()); }
    @Override public int compareTo(ByteBuf a0) { return source.compareTo(a0); }
    @Override public ByteBuf copy() { return self(source.copy()); }
    @Override public ByteBuf copy(int a0, int a1) { return self(source.copy(a0, a1)); }
    @Override public ByteBuf discardReadBytes() { return self(source.discardReadBytes()); }
    @Override public ByteBuf discardSomeReadBytes() { return self(source.discardSomeReadBytes()); }
    @Override public ByteBuf duplicate() { return self(source.duplicate()); }
    @Override public int ensureWritable(int a0, boolean a1) { return source.ensureWritable(a0, a1); }
    @Override public ByteBuf ensureWritable(int a0) { return self(source.ensureWritable(a0)); }
    @Override public boolean equals(Object a0) { return source.equals(a0); }
    @Override public int forEachByte(int a0, int a1, ByteProcessor a2) { return source.forEachByte(a0, a1, a2); }
    @Override public int forEachByte(ByteProcessor a0) { return source.forEachByte(a0); }
    @Override public int forEachByteDesc(int a0, int a1, ByteProcessor a2) { return source.forEachByteDesc(a0, a1, a2); }
    @Override public int forEachByteDesc(ByteProcessor a0) { return source.forEachByteDesc(a0); }
    @Override public boolean getBoolean(int a0) { return source.getBoolean(a0); }
    @Override public byte getByte(int a0) { return source.getByte(a0); }
    @Override public ByteBuf getBytes(int a0, byte[] a1, int a2, int a3) { return self(source.getBytes(a0, a1, a2, a3)); }
    @Override public ByteBuf getBytes(int a0, byte[] a1) { return self(source.getBytes(a0, a1)); }
    @Override public ByteBuf getBytes(int a0, ByteBuf a1, int a2, int a3) { return self(source.getBytes(a0, a1, a2, a3)); }
    @Override public ByteBuf getBytes(int a0, ByteBuf a1, int a2) { return self(source.getBytes(a0, a1, a2)); }
    @Override public ByteBuf getBytes(int a0, ByteBuf a1) { return self(source.getBytes(a0, a1)); }
    @Override public ByteBuf getBytes(int a0, OutputStream a1, int a2) throws IOException { return self(source.getBytes(a0, a1, a2)); }
    @Override public ByteBuf getBytes(int a0, ByteBuffer a1) { return self(source.getBytes(a0, a1)); }
    @Override public int getBytes(int a0, FileChannel a1, long a2, int a3) throws IOException { return source.getBytes(a0, a1, a2, a3); }
    @Override public int getBytes(int a0, GatheringByteChannel a1, int a2) throws IOException { return source.getBytes(a0, a1, a2); }
    @Override public char getChar(int a0) { return source.getChar(a0); }
    @Override public CharSequence getCharSequence(int a0, int a1, Charset a2) { return source.getCharSequence(a0, a1, a2); }
    @Override public double getDouble(int a0) { return source.getDouble(a0); }
    @Override public double getDoubleLE(int a0) { return source.getDoubleLE(a0); }
    @Override public float getFloat(int a0) { return source.getFloat(a0); }
    @Override public float getFloatLE(int a0) { return source.getFloatLE(a0); }
    @Override public int getInt(int a0) { return source.getInt(a0); }
    @Override public int getIntLE(int a0) { return source.getIntLE(a0); }
    @Override public long getLong(int a0) { return source.getLong(a0); }
    @Override public long getLongLE(int a0) { return source.getLongLE(a0); }
    @Override public int getMedium(int a0) { return source.getMedium(a0); }
    @Override public int getMediumLE(int a0) { return source.getMediumLE(a0); }
    @Override public short getShort(int a0) { return source.getShort(a0); }
    @Override public short getShortLE(int a0) { return source.getShortLE(a0); }
    @Override public short getUnsignedByte(int a0) { return source.getUnsignedByte(a0); }
    @Override public long getUnsignedInt(int a0) { return source.getUnsignedInt(a0); }
    @Override public long getUnsignedIntLE(int a0) { return source.getUnsignedIntLE(a0); }
    @Override public int getUnsignedMedium(int a0) { return source.getUnsignedMedium(a0); }
    @Override public int getUnsignedMediumLE(int a0) { return source.getUnsignedMediumLE(a0); }
    @Override public int getUnsignedShort(int a0) { return source.getUnsignedShort(a0); }
    @Override public int getUnsignedShortLE(int a0) { return source.getUnsignedShortLE(a0); }
    @Override public boolean hasArray() { return source.hasArray(); }
    @Override public boolean hasMemoryAddress() { return source.hasMemoryAddress(); }
    @Override public int hashCode() { return source.hashCode(); }
    @Override public int indexOf(int a0, int a1, byte a2) { return source.indexOf(a0, a1, a2); }
    @Override public ByteBuffer internalNioBuffer(int a0, int a1) { return source.internalNioBuffer(a0, a1); }
    @Override public boolean isContiguous() { return source.isContiguous(); }
    @Override public boolean isDirect() { return source.isDirect(); }
    @Override public boolean isReadOnly() { return source.isReadOnly(); }
    @Override public boolean isReadable() { return source.isReadable(); }
    @Override public boolean isReadable(int a0) { return source.isReadable(a0); }
    @Override public boolean isWritable() { return source.isWritable(); }
    @Override public boolean isWritable(int a0) { return source.isWritable(a0); }
    @Override public ByteBuf markReaderIndex() { return self(source.markReaderIndex()); }
    @Override public ByteBuf markWriterIndex() { return self(source.markWriterIndex()); }
    @Override public int maxCapacity() { return source.maxCapacity(); }
    @Override public int maxFastWritableBytes() { return source.maxFastWritableBytes(); }
    @Override public int maxWritableBytes() { return source.maxWritableBytes(); }
    @Override public long memoryAddress() { return source.memoryAddress(); }
    @Override public ByteBuffer nioBuffer() { return source.nioBuffer(); }
    @Override public ByteBuffer nioBuffer(int a0, int a1) { return source.nioBuffer(a0, a1); }
    @Override public int nioBufferCount() { return source.nioBufferCount(); }
    @Override public ByteBuffer[] nioBuffers() { return source.nioBuffers(); }
    @Override public ByteBuffer[] nioBuffers(int a0, int a1) { return source.nioBuffers(a0, a1); }
    @Override public ByteOrder order() { return source.order(); }
    @Override public ByteBuf order(ByteOrder a0) { return self(source.order(a0)); }
    @Override public boolean readBoolean() { return source.readBoolean(); }
    @Override public byte readByte() { return source.readByte(); }
    @Override public ByteBuf readBytes(byte[] a0, int a1, int a2) { return self(source.readBytes(a0, a1, a2)); }
    @Override public ByteBuf readBytes(byte[] a0) { return self(source.readBytes(a0)); }
    @Override public ByteBuf readBytes(ByteBuf a0, int a1, int a2) { return self(source.readBytes(a0, a1, a2)); }
    @Override public ByteBuf readBytes(ByteBuf a0, int a1) { return self(source.readBytes(a0, a1)); }
    @Override public ByteBuf readBytes(ByteBuf a0) { return self(source.readBytes(a0)); }
    @Override public ByteBuf readBytes(OutputStream a0, int a1) throws IOException { return self(source.readBytes(a0, a1)); }
    @Override public ByteBuf readBytes(ByteBuffer a0) { return self(source.readBytes(a0)); }
    @Override public int readBytes(FileChannel a0, long a1, int a2) throws IOException { return source.readBytes(a0, a1, a2); }
    @Override public ByteBuf readBytes(int a0) { return self(source.readBytes(a0)); }
    @Override public int readBytes(GatheringByteChannel a0, int a1) throws IOException { return source.readBytes(a0, a1); }
    @Override public char readChar() { return source.readChar(); }
    @Override public CharSequence readCharSequence(int a0, Charset a1) { return source.readCharSequence(a0, a1); }
    @Override public double readDouble() { return source.readDouble(); }
    @Override public double readDoubleLE() { return source.readDoubleLE(); }
    @Override public float readFloat() { return source.readFloat(); }
    @Override public float readFloatLE() { return source.readFloatLE(); }
    @Override public int readInt() { return source.readInt(); }
    @Override public int readIntLE() { return source.readIntLE(); }
    @Override public long readLong() { return source.readLong(); }
    @Override public long readLongLE() { return source.readLongLE(); }
    @Override public int readMedium() { return source.readMedium(); }
    @Override public int readMediumLE() { return source.readMediumLE(); }
    @Override public ByteBuf readRetainedSlice(int a0) { return self(source.readRetainedSlice(a0)); }
    @Override public short readShort() { return source.readShort(); }
    @Override public short readShortLE() { return source.readShortLE(); }
    @Override public ByteBuf readSlice(int a0) { return self(source.readSlice(a0)); }
    @Override public short readUnsignedByte() { return source.readUnsignedByte(); }
    @Override public long readUnsignedInt() { return source.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return source.readUnsignedIntLE(); }
    @Override public int readUnsignedMedium() { return source.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return source.readUnsignedMediumLE(); }
    @Override public int readUnsignedShort() { return source.readUnsignedShort(); }
    @Override public int readUnsignedShortLE() { return source.readUnsignedShortLE(); }
    @Override public int readableBytes() { return source.readableBytes(); }
    @Override public int readerIndex() { return source.readerIndex(); }
    @Override public ByteBuf readerIndex(int a0) { return self(source.readerIndex(a0)); }
    @Override public int refCnt() { return source.refCnt(); }
    @Override public boolean release() { return source.release(); }
    @Override public boolean release(int a0) { return source.release(a0); }
    @Override public ByteBuf resetReaderIndex() { return self(source.resetReaderIndex()); }
    @Override public ByteBuf resetWriterIndex() { return self(source.resetWriterIndex()); }
    @Override public ByteBuf retain() { return self(source.retain()); }
    @Override public ByteBuf retain(int a0) { return self(source.retain(a0)); }
    @Override public ByteBuf retainedDuplicate() { return self(source.retainedDuplicate()); }
    @Override public ByteBuf retainedSlice() { return self(source.retainedSlice()); }
    @Override public ByteBuf retainedSlice(int a0, int a1) { return self(source.retainedSlice(a0, a1)); }
    @Override public ByteBuf setBoolean(int a0, boolean a1) { return self(source.setBoolean(a0, a1)); }
    @Override public ByteBuf setByte(int a0, int a1) { return self(source.setByte(a0, a1)); }
    @Override public ByteBuf setBytes(int a0, byte[] a1, int a2, int a3) { return self(source.setBytes(a0, a1, a2, a3)); }
    @Override public ByteBuf setBytes(int a0, byte[] a1) { return self(source.setBytes(a0, a1)); }
    @Override public ByteBuf setBytes(int a0, ByteBuf a1, int a2, int a3) { return self(source.setBytes(a0, a1, a2, a3)); }
    @Override public ByteBuf setBytes(int a0, ByteBuf a1, int a2) { return self(source.setBytes(a0, a1, a2)); }
    @Override public ByteBuf setBytes(int a0, ByteBuf a1) { return self(source.setBytes(a0, a1)); }
    @Override public int setBytes(int a0, InputStream a1, int a2) throws IOException { return source.setBytes(a0, a1, a2); }
    @Override public ByteBuf setBytes(int a0, ByteBuffer a1) { return self(source.setBytes(a0, a1)); }
    @Override public int setBytes(int a0, FileChannel a1, long a2, int a3) throws IOException { return source.setBytes(a0, a1, a2, a3); }
    @Override public int setBytes(int a0, ScatteringByteChannel a1, int a2) throws IOException { return source.setBytes(a0, a1, a2); }
    @Override public ByteBuf setChar(int a0, int a1) { return self(source.setChar(a0, a1)); }
    @Override public int setCharSequence(int a0, CharSequence a1, Charset a2) { return source.setCharSequence(a0, a1, a2); }
    @Override public ByteBuf setDouble(int a0, double a1) { return self(source.setDouble(a0, a1)); }
    @Override public ByteBuf setDoubleLE(int a0, double a1) { return self(source.setDoubleLE(a0, a1)); }
    @Override public ByteBuf setFloat(int a0, float a1) { return self(source.setFloat(a0, a1)); }
    @Override public ByteBuf setFloatLE(int a0, float a1) { return self(source.setFloatLE(a0, a1)); }
    @Override public ByteBuf setIndex(int a0, int a1) { return self(source.setIndex(a0, a1)); }
    @Override public ByteBuf setInt(int a0, int a1) { return self(source.setInt(a0, a1)); }
    @Override public ByteBuf setIntLE(int a0, int a1) { return self(source.setIntLE(a0, a1)); }
    @Override public ByteBuf setLong(int a0, long a1) { return self(source.setLong(a0, a1)); }
    @Override public ByteBuf setLongLE(int a0, long a1) { return self(source.setLongLE(a0, a1)); }
    @Override public ByteBuf setMedium(int a0, int a1) { return self(source.setMedium(a0, a1)); }
    @Override public ByteBuf setMediumLE(int a0, int a1) { return self(source.setMediumLE(a0, a1)); }
    @Override public ByteBuf setShort(int a0, int a1) { return self(source.setShort(a0, a1)); }
    @Override public ByteBuf setShortLE(int a0, int a1) { return self(source.setShortLE(a0, a1)); }
    @Override public ByteBuf setZero(int a0, int a1) { return self(source.setZero(a0, a1)); }
    @Override public ByteBuf skipBytes(int a0) { return self(source.skipBytes(a0)); }
    @Override public ByteBuf slice() { return self(source.slice()); }
    @Override public ByteBuf slice(int a0, int a1) { return self(source.slice(a0, a1)); }
    @Override public String toString() { return source.toString(); }
    @Override public String toString(Charset a0) { return source.toString(a0); }
    @Override public String toString(int a0, int a1, Charset a2) { return source.toString(a0, a1, a2); }
    @Override public ByteBuf touch() { return self(source.touch()); }
    @Override public ByteBuf touch(Object a0) { return self(source.touch(a0)); }
    @Override public ByteBuf unwrap() { return self(source.unwrap()); }
    @Override public int writableBytes() { return source.writableBytes(); }
    @Override public ByteBuf writeBoolean(boolean a0) { return self(source.writeBoolean(a0)); }
    @Override public ByteBuf writeByte(int a0) { return self(source.writeByte(a0)); }
    @Override public ByteBuf writeBytes(byte[] a0, int a1, int a2) { return self(source.writeBytes(a0, a1, a2)); }
    @Override public ByteBuf writeBytes(byte[] a0) { return self(source.writeBytes(a0)); }
    @Override public ByteBuf writeBytes(ByteBuf a0, int a1, int a2) { return self(source.writeBytes(a0, a1, a2)); }
    @Override public ByteBuf writeBytes(ByteBuf a0, int a1) { return self(source.writeBytes(a0, a1)); }
    @Override public ByteBuf writeBytes(ByteBuf a0) { return self(source.writeBytes(a0)); }
    @Override public int writeBytes(InputStream a0, int a1) throws IOException { return source.writeBytes(a0, a1); }
    @Override public ByteBuf writeBytes(ByteBuffer a0) { return self(source.writeBytes(a0)); }
    @Override public int writeBytes(FileChannel a0, long a1, int a2) throws IOException { return source.writeBytes(a0, a1, a2); }
    @Override public int writeBytes(ScatteringByteChannel a0, int a1) throws IOException { return source.writeBytes(a0, a1); }
    @Override public ByteBuf writeChar(int a0) { return self(source.writeChar(a0)); }
    @Override public int writeCharSequence(CharSequence a0, Charset a1) { return source.writeCharSequence(a0, a1); }
    @Override public ByteBuf writeDouble(double a0) { return self(source.writeDouble(a0)); }
    @Override public ByteBuf writeDoubleLE(double a0) { return self(source.writeDoubleLE(a0)); }
    @Override public ByteBuf writeFloat(float a0) { return self(source.writeFloat(a0)); }
    @Override public ByteBuf writeFloatLE(float a0) { return self(source.writeFloatLE(a0)); }
    @Override public ByteBuf writeInt(int a0) { return self(source.writeInt(a0)); }
    @Override public ByteBuf writeIntLE(int a0) { return self(source.writeIntLE(a0)); }
    @Override public ByteBuf writeLong(long a0) { return self(source.writeLong(a0)); }
    @Override public ByteBuf writeLongLE(long a0) { return self(source.writeLongLE(a0)); }
    @Override public ByteBuf writeMedium(int a0) { return self(source.writeMedium(a0)); }
    @Override public ByteBuf writeMediumLE(int a0) { return self(source.writeMediumLE(a0)); }
    @Override public ByteBuf writeShort(int a0) { return self(source.writeShort(a0)); }
    @Override public ByteBuf writeShortLE(int a0) { return self(source.writeShortLE(a0)); }
    @Override public ByteBuf writeZero(int a0) { return self(source.writeZero(a0)); }
    @Override public int writerIndex() { return source.writerIndex(); }
    @Override public ByteBuf writerIndex(int a0) { return self(source.writerIndex(a0)); }
}
