/*
 * Tests ServerError's codec and value behaviour against bytes it writes and bytes built by hand.
 * The bytes helper captures a protocol's output, reader and decode read bytes back, and struct
 * writes fields one at a time with the binary protocol. With struct, tests can feed the decoder
 * wire data that encode never produces. Tests cover round trips, type checks, unknown fields and
 * field blobs, equality, and exception messages.
 */
package com.twitter.test.thriftscala

import com.twitter.test.thriftscala.ServerErrorCause._
import org.apache.thrift.protocol._
import org.apache.thrift.transport.{TMemoryBuffer, TMemoryInputTransport}
import org.junit.Assert._
import org.junit.Test

class ServerErrorTest {
  private val error = ServerError(DependencyError, "db down")
  private val binary = new TBinaryProtocol.Factory
  private val compact = new TCompactProtocol.Factory

  private def bytes(factory: TProtocolFactory)(write: TProtocol => Unit): Array[Byte] = {
    val buff = new TMemoryBuffer(64)
    write(factory.getProtocol(buff))
    // Trimming to length matters where arrays are compared byte for byte, as in
    // unknownFieldsAreKeptAndWrittenBack.
    buff.getArray.take(buff.length)
  }

  private def reader(factory: TProtocolFactory, data: Array[Byte]): TProtocol =
    factory.getProtocol(new TMemoryInputTransport(data))

  private def decode(factory: TProtocolFactory, data: Array[Byte]): ServerError =
    ServerError.decode(reader(factory, data))

  /** A struct written by hand, one field a (field, write value) pair. */
  private def struct(fields: (TField, TProtocol => Unit)*): Array[Byte] = bytes(binary) { p =>
    p.writeStructBegin(ServerError.Struct)
    // The header comes from the caller, so its type tag may differ from what the value writer
    // writes, as the wrong-type test needs.
    for ((field, value) <- fields) { p.writeFieldBegin(field); value(p); p.writeFieldEnd() }
    p.writeFieldStop()
    p.writeStructEnd()
  }

  @Test def encodeAndDecodeRoundTrip(): Unit = {
    for (factory <- Seq(binary, compact))
      assertEquals(error, decode(factory, bytes(factory)(ServerError.encode(error, _))))

    // With a null cause no field 1 is written, so the reader's first field is the message, id 2,
    // and decoding leaves errorCause null.
    val noCause = bytes(binary)(ServerError.encode(ServerError(null, "m"), _))
    val p = reader(binary, noCause)
    p.readStructBegin()
    assertEquals(2, p.readFieldBegin().id)
    assertNull(decode(binary, noCause).errorCause)
  }

  @Test def decodeAcceptsEnumTagAndRejectsWrongTypes(): Unit = {
    // Field 1 tagged ENUM instead of I32, with value 3, still decodes to ServiceUnavailable.
    val enumTagged = struct(new TField("", TType.ENUM, 1) -> (_.writeI32(3)))
    assertEquals(ServiceUnavailable, decode(binary, enumTagged).errorCause)

    for ((field, expected) <- Seq(
        new TField("", TType.STRING, 1) -> "'errorCause' (expected=ENUM, actual=STRING)",
        new TField("", TType.I32, 2) -> "'message' (expected=STRING, actual=I32)")) {
      try {
        // Each case expects a TProtocolException naming the field and its expected and actual
        // types.
        decode(binary, struct(field -> (_.writeI32(0))))
        fail("decoded a wrong type")
      } catch {
        case e: TProtocolException =>
          assertEquals("Received wrong type for field " + expected + ".", e.getMessage)
      }
    }
  }

  @Test def unknownFieldsAreKeptAndWrittenBack(): Unit = {
    // Field 1 is written with ErrorCauseFieldI32 beside two ids ServerError doesn't declare: 9, a
    // list of two I64s, and 10, a nested struct with a bool and a one-entry string-to-double map.
    val original = struct(
      ServerError.ErrorCauseFieldI32 -> (_.writeI32(1)),
      new TField("", TType.LIST, 9) -> { p =>
        p.writeListBegin(new TList(TType.I64, 2)); p.writeI64(-5L); p.writeI64(1L << 40); p.writeListEnd()
      },
      new TField("", TType.STRUCT, 10) -> { p =>
        p.writeStructBegin(new TStruct("Nested"))
        p.writeFieldBegin(new TField("", TType.BOOL, 1)); p.writeBool(true); p.writeFieldEnd()
        p.writeFieldBegin(new TField("", TType.MAP, 2))
        p.writeMapBegin(new TMap(TType.STRING, TType.DOUBLE, 1)); p.writeString("pi"); p.writeDouble(3.14)
        p.writeMapEnd(); p.writeFieldEnd()
        p.writeFieldStop(); p.writeStructEnd()
      })
    val decoded = decode(binary, original)
    assertEquals(Set(9, 10), decoded._passthroughFields.keySet.map(_.toInt))

    // Going through the compact protocol and back to binary must give an equal value and the
    // original bytes, so kept fields survive both protocols with content and order intact.
    val again = decode(compact, bytes(compact)(decoded.write))
    assertEquals(decoded, again)
    assertArrayEquals(original, bytes(binary)(again.write))
  }

  @Test def fieldBlobs(): Unit = {
    // A blob taken from a full value restores the field on a copy where it was unset.
    assertEquals(error, error.unsetErrorCause.setField(error.getFieldBlob(1).get))
    assertEquals(error, error.unsetMessage.setField(error.getFieldBlob(2).get))
    assertNull(error.unsetErrorCause.errorCause)
    assertEquals(None, error.unsetMessage.getFieldBlob(2))

    // Message bytes reused under undeclared id 7 become an extra field; getFieldBlobs leaves out
    // id 8, which has no value, and unsetField(7) gives back the original.
    val blob = error.getFieldBlob(2).get.copy(field = new TField("note", TType.STRING, 7))
    val withBlob = error.setField(blob)
    assertEquals(Some(blob), withBlob.getFieldBlob(7))
    assertEquals(Set(1, 2, 7), withBlob.getFieldBlobs(Seq[Short](1, 2, 7, 8)).keySet.map(_.toInt))
    assertEquals(error, withBlob.unsetField(7))
  }

  @Test def values(): Unit = {
    val ServerError(cause, message) = error
    assertEquals((DependencyError, "db down"), (cause, message))
    val other = error.copy(message = "other")
    assertEquals((DependencyError, "other"), (other.errorCause, other.message))
    assertEquals(error.hashCode, ServerError(DependencyError, "db down").hashCode)
    // An extra field takes part in equality.
    assertNotEquals(error, error.setField(error.getFieldBlob(2).get.copy(field = new TField("", TType.STRING, 7))))
    assertFalse(error.equals((DependencyError, "db down")))
    // Only indices 0 and 1 exist.
    try { error.productElement(2); fail("element 2") } catch { case _: IndexOutOfBoundsException => }
  }

  @Test def thrownAsException(): Unit = {
    // getMessage returns the message field, or the string "null" when it is null.
    for ((thrown, message) <- Seq(error -> "db down", ServerError(NotImplemented, null) -> "null")) {
      try throw thrown catch { case e: Exception => assertEquals(message, e.getMessage) }
    }
  }

  @Test def fieldInfosInDeclarationOrder(): Unit = {
    assertEquals(List("errorCause" -> 1, "message" -> 2),
      ServerError.fieldInfos.map(info => info.tfield.name -> info.tfield.id.toInt))
  }
}
