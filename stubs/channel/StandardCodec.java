// Stand-in for the Flutter embedding's standard codecs: a small tagged binary form of null, Boolean,
// Integer, Long, Double, String, byte[], List and Map, for messages, method calls and replies.
package channel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mapcore.CallData;

public final class StandardCodec {
  public static final StandardCodec INSTANCE = new StandardCodec();

  /**
   * A null message becomes a one-byte null tag, where Flutter's codec returns a null buffer.
   */
  public ByteBuffer encodeMessage(Object message) {
    return encode(message);
  }

  public Object decodeMessage(ByteBuffer message) {
    return message == null ? null : read(message);
  }

  public ByteBuffer encodeMethodCall(String method, Object arguments) {
    return encode(method, arguments);
  }

  /**
   * A non-string name throws ClassCastException and trailing bytes are ignored; Flutter's method
   * codec rejects both as corrupted.
   */
  public CallData decodeMethodCall(ByteBuffer message) {
    return new CallData((String) read(message), read(message));
  }

  /** A reply envelope: 0 and the result, or 1 and the error's code, message and details. */
  public ByteBuffer encodeSuccess(Object result) {
    return encode(0, result);
  }

  public ByteBuffer encodeError(String code, String message, Object details) {
    return encode(1, code, message, details);
  }

  private static ByteBuffer encode(Object... values) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(bytes);
    try {
      for (Object value : values) write(output, value);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return ByteBuffer.wrap(bytes.toByteArray());
  }

  /**
   * Tags match Flutter's, but sizes are fixed four-byte ints and numbers are big-endian and
   * unaligned, and typed arrays are not written, so the bytes differ from Flutter's.
   */
  private static void write(DataOutputStream output, Object value) throws IOException {
    if (value == null) {
      output.writeByte(0);
    } else if (value instanceof Boolean) {
      output.writeByte((Boolean) value ? 1 : 2);
    } else if (value instanceof Integer) {
      output.writeByte(3);
      output.writeInt((Integer) value);
    } else if (value instanceof Long) {
      output.writeByte(4);
      output.writeLong((Long) value);
    } else if (value instanceof Double) {
      output.writeByte(6);
      output.writeDouble((Double) value);
    } else if (value instanceof String) {
      byte[] utf8 = ((String) value).getBytes(StandardCharsets.UTF_8);
      output.writeByte(7);
      output.writeInt(utf8.length);
      output.write(utf8);
    } else if (value instanceof byte[]) {
      output.writeByte(8);
      output.writeInt(((byte[]) value).length);
      output.write((byte[]) value);
    } else if (value instanceof List) {
      output.writeByte(12);
      output.writeInt(((List<?>) value).size());
      for (Object item : (List<?>) value) write(output, item);
    } else if (value instanceof Map) {
      output.writeByte(13);
      output.writeInt(((Map<?, ?>) value).size());
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        write(output, entry.getKey());
        write(output, entry.getValue());
      }
    } else {
      throw new IllegalArgumentException("Unsupported value: " + value.getClass());
    }
  }

  private static Object read(ByteBuffer input) {
    int tag = input.get();
    switch (tag) {
      case 0:
        return null;
      case 1:
        return true;
      case 2:
        return false;
      case 3:
        return input.getInt();
      case 4:
        return input.getLong();
      case 6:
        return input.getDouble();
      case 7:
      case 8: {
        byte[] bytes = new byte[input.getInt()];
        input.get(bytes);
        return tag == 7 ? new String(bytes, StandardCharsets.UTF_8) : bytes;
      }
      case 12: {
        int size = input.getInt();
        ArrayList<Object> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(read(input));
        return list;
      }
      case 13: {
        int size = input.getInt();
        HashMap<Object, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) map.put(read(input), read(input));
        return map;
      }
      default:
        throw new IllegalArgumentException("Message corrupted: tag " + tag);
    }
  }
}
