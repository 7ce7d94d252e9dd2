// Stand-in for the maker's com.twitter.scrooge.TFieldBlob, which is not fetched here: one field's
// value kept as TCompactProtocol bytes, so that a field of any Thrift type can be carried over
// from one protocol to another.
package com.twitter.scrooge

import java.util.Arrays
import org.apache.thrift.protocol._
import org.apache.thrift.transport.{TMemoryBuffer, TMemoryInputTransport}

case class TFieldBlob(field: TField, data: Array[Byte]) {
  def id: Short = field.id

  /** A protocol that reads the value back from the bytes. */
  def read: TProtocol = new TCompactProtocol(new TMemoryInputTransport(data))

  /** Writes the field header, the value and the field end to `oprot`. */
  def write(oprot: TProtocol): Unit = {
    oprot.writeFieldBegin(field)
    TFieldBlob.copy(field.`type`, read, oprot)
    oprot.writeFieldEnd()
  }

  // Arrays compare by reference, so the bytes are compared here.
  override def equals(other: Any): Boolean = other match {
    case that: TFieldBlob => field == that.field && Arrays.equals(data, that.data)
    case _ => false
  }

  override def hashCode(): Int = 31 * field.hashCode + Arrays.hashCode(data)
}

object TFieldBlob {
  /** Consumes the value of `field` from `iprot` and keeps it as TCompactProtocol bytes. */
  def read(field: TField, iprot: TProtocol): TFieldBlob = {
    val buff = new TMemoryBuffer(32)
    copy(field.`type`, iprot, new TCompactProtocol(buff))
    TFieldBlob(field, Arrays.copyOfRange(buff.getArray, 0, buff.length))
  }

  private def copy(ttype: Byte, in: TProtocol, out: TProtocol): Unit = ttype match {
    case TType.BOOL => out.writeBool(in.readBool())
    case TType.BYTE => out.writeByte(in.readByte())
    case TType.I16 => out.writeI16(in.readI16())
    case TType.I32 | TType.ENUM => out.writeI32(in.readI32())
    case TType.I64 => out.writeI64(in.readI64())
    case TType.DOUBLE => out.writeDouble(in.readDouble())
    // Strings and binaries share one wire type; their bytes are carried as they are.
    case TType.STRING => out.writeBinary(in.readBinary())
    case TType.STRUCT =>
      out.writeStructBegin(in.readStructBegin())
      var field = in.readFieldBegin()
      while (field.`type` != TType.STOP) {
        out.writeFieldBegin(field)
        copy(field.`type`, in, out)
        in.readFieldEnd()
        out.writeFieldEnd()
        field = in.readFieldBegin()
      }
      out.writeFieldStop()
      in.readStructEnd()
      out.writeStructEnd()
    case TType.MAP =>
      val map = in.readMapBegin()
      out.writeMapBegin(map)
      for (_ <- 0 until map.size) {
        copy(map.keyType, in, out)
        copy(map.valueType, in, out)
      }
      in.readMapEnd()
      out.writeMapEnd()
    case TType.SET =>
      val set = in.readSetBegin()
      out.writeSetBegin(set)
      for (_ <- 0 until set.size) copy(set.elemType, in, out)
      in.readSetEnd()
      out.writeSetEnd()
    case TType.LIST =>
      val list = in.readListBegin()
      out.writeListBegin(list)
      for (_ <- 0 until list.size) copy(list.elemType, in, out)
      in.readListEnd()
      out.writeListEnd()
    case _ => throw new TProtocolException(TProtocolException.INVALID_DATA, "Unknown field type " + ttype)
  }
}
