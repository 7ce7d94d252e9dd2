/*
 * Defines a Thrift exception with an enum cause (field 1) and a string message (field 2), together
 * with its companion codec. decode reads fields from a TProtocol until STOP. It sends ids 1 and 2
 * through the private read helpers and keeps any other id as a raw TFieldBlob. write emits the
 * non-null known fields, then every stored passthrough blob, then STOP. Instances are immutable:
 * setField, unsetField and copy each return a new ServerError, so unknown fields survive a
 * decode-then-write round trip.
 */
package com.twitter.test.thriftscala

import com.twitter.scrooge.{
  TFieldBlob, ThriftException, ThriftStruct, ThriftStructCodec3}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import java.util.Arrays
import scala.collection.mutable.Builder
import scala.collection.immutable.Map

object ServerError extends ThriftStructCodec3[ServerError] with Serializable {
  /**
   * Shared empty map used when decode meets no unknown field, so no builder result has to be built
   * in that case.
   */
  private val NoPassthroughFields = Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("ServerError")
  /**
   * Field 1 has two descriptors. The ENUM one is listed in fieldInfos and returned by
   * getFieldBlob, while writeErrorCauseField writes the I32 one, because the cause goes on the
   * wire as its i32 value.
   */
  val ErrorCauseField = new TField("errorCause", TType.ENUM, 1)
  val ErrorCauseFieldI32 = new TField("errorCause", TType.I32, 1)
  val ErrorCauseFieldManifest = implicitly[Manifest[ServerErrorCause]]
  val MessageField = new TField("message", TType.STRING, 2)
  val MessageFieldManifest = implicitly[Manifest[String]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[com.twitter.scrooge.ThriftStructFieldInfo] = scala.List[com.twitter.scrooge.ThriftStructFieldInfo](
    new com.twitter.scrooge.ThriftStructFieldInfo(
      ErrorCauseField,
      false,
      ErrorCauseFieldManifest,
      None,
      None,
      Map(
      ),
      Map(
      )
    )
    ,
    new com.twitter.scrooge.ThriftStructFieldInfo(
      MessageField,
      false,
      MessageFieldManifest,
      None,
      None,
      Map(
      ),
      Map(
      )
    )
    )

  lazy val structAnnotations: Map[String, String] =
    Map[String, String](
    )

  /**
   * Performs no checks, and write calls it before every serialization, so either field may be null
   * when written.
   */
  def validate(_item: ServerError): Unit = {
  }

  override def encode(_item: ServerError, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * Fields may arrive in any order. A field missing from the input stays null in the result, and
   * if an id appears twice, the last value read is kept.
   */
  override def decode(_iprot: TProtocol): ServerError = {
    var errorCause: ServerErrorCause = null
    var message: String = null
    // Created only on the first unknown field, so input with only ids 1 and 2 allocates no
    // builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            _field.`type` match {
              // Accepts both I32 and ENUM tags for field 1, since write uses I32 while the
              // descriptor says ENUM. Any other tag aborts decoding with a TProtocolException
              // naming both types.
              case TType.I32 | TType.ENUM =>
                errorCause = readErrorCauseValue(_iprot)
              case _actualType =>
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'errorCause' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.STRING =>
                message = readMessageValue(_iprot)
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'message' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
            }
          case _ =>
            // unknown fields are kept as passthrough blobs
            if (_passthroughFields == null)
              _passthroughFields = Map.newBuilder[Short, TFieldBlob]
            // TFieldBlob.read consumes the field's whole value, which keeps the stream aligned for
            // the next readFieldBegin. If an unknown id repeats, the later blob replaces the
            // earlier one when result() builds the map.
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    new ServerError(
      errorCause,
      message,
      if (_passthroughFields == null) NoPassthroughFields else _passthroughFields.result()
    )
  }

  def apply(
    errorCause: ServerErrorCause,
    message: String
  ): ServerError =
    new ServerError(
      errorCause,
      message
    )

  /**
   * Returns the instance itself as the Product2, so a pattern match yields (errorCause, message)
   * directly. It never returns None.
   */
  def unapply(_item: ServerError): _root_.scala.Option[Product2[ServerErrorCause, String]] = _root_.scala.Some(_item)

  private def readErrorCauseValue(_iprot: TProtocol): ServerErrorCause = {
    ServerErrorCause(_iprot.readI32())
  }

  private def writeErrorCauseField(errorCause_item: ServerErrorCause, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(ErrorCauseFieldI32)
    writeErrorCauseValue(errorCause_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeErrorCauseValue(errorCause_item: ServerErrorCause, _oprot: TProtocol): Unit = {
    _oprot.writeI32(errorCause_item.value)
  }

  private def readMessageValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  private def writeMessageField(message_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(MessageField)
    writeMessageValue(message_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeMessageValue(message_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeString(message_item)
  }

  /**
   * Used only to build the wrong-type error messages. For example, a STRING tag on field 1
   * produces "expected=ENUM, actual=STRING". Any tag byte not listed maps to UNKNOWN.
   */
  private def ttypeToHuman(byte: Byte): String = {
    // from https://github.com/apache/thrift/blob/master/lib/java/src/org/apache/thrift/protocol/TType.java
    byte match {
      case TType.STOP   => "STOP"
      case TType.VOID   => "VOID"
      case TType.BOOL   => "BOOL"
      case TType.BYTE   => "BYTE"
      case TType.DOUBLE => "DOUBLE"
      case TType.I16    => "I16"
      case TType.I32    => "I32"
      case TType.I64    => "I64"
      case TType.STRING => "STRING"
      case TType.STRUCT => "STRUCT"
      case TType.MAP    => "MAP"
      case TType.SET    => "SET"
      case TType.LIST   => "LIST"
      case TType.ENUM   => "ENUM"
      case _            => "UNKNOWN"
    }
  }
}

/**
 * Can be thrown like any Exception. equals compares both fields and the passthrough map, while
 * hashCode and toString use only the two product elements.
 */
class ServerError(
    val errorCause: ServerErrorCause,
    val message: String,
    val _passthroughFields: Map[Short, TFieldBlob])
      extends Exception
      with ThriftException
      with com.twitter.finagle.SourcedException
      with ThriftStruct
      with Product2[ServerErrorCause, String]
      with java.io.Serializable
{
  import ServerError._

  /**
   * Used by the companion's apply, and starts with an empty passthrough map.
   */
  def this(
    errorCause: ServerErrorCause,
    message: String
  ) = this(
    errorCause,
    message,
    Map.empty
  )

  def _1 = errorCause
  def _2 = message

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and not empty, it is encoded and returned.  Otherwise, None is returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // Both are lazy, so the buffer is created only when a known, non-null field must be encoded. A
    // passthrough hit or an unknown id never touches it.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // A passthrough entry takes precedence over the known field, so a blob stored under id 1 or 2
    // is returned unchanged.
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: _root_.scala.Option[TField] =
        _fieldId match {
          case 1 =>
            if (errorCause ne null) {
              writeErrorCauseValue(errorCause, _oprot)
              _root_.scala.Some(ServerError.ErrorCauseField)
            } else {
              _root_.scala.None
            }
          case 2 =>
            if (message ne null) {
              writeMessageValue(message, _oprot)
              _root_.scala.Some(ServerError.MessageField)
            } else {
              _root_.scala.None
            }
          case _ => _root_.scala.None
        }
      _fieldOpt match {
        case _root_.scala.Some(_field) =>
          // Copies only the bytes written so far, because getArray returns the whole backing
          // array, which can be longer than length.
          val _data = Arrays.copyOfRange(_buff.getArray, 0, _buff.length)
          _root_.scala.Some(TFieldBlob(_field, _data))
        case _root_.scala.None =>
          _root_.scala.None
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob()` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the field is set to the decoded value.  If the field
   * is unknown, then the blob will be stored in _passthroughFields.
   */
  def setField(_blob: TFieldBlob): ServerError = {
    // Starts from the current values so that only the field named by the blob changes, and the
    // receiver is left as it was.
    var errorCause = this.errorCause
    var message = this.message
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        errorCause = readErrorCauseValue(_blob.read)
      case 2 =>
        message = readMessageValue(_blob.read)
      case _ =>
        // Adding to the immutable map produces a new map and replaces any existing blob with the
        // same id.
        _passthroughFields += (_blob.id -> _blob)
    }
    new ServerError(
      errorCause,
      message,
      _passthroughFields
    )
  }

  /**
   * If the specified field is known, set the field to null.
   * The field is also removed from passthroughFields (if present).
   */
  def unsetField(_fieldId: Short): ServerError = {
    var errorCause = this.errorCause
    var message = this.message

    // For an unknown id both known fields are kept, and only the passthrough removal below takes
    // effect.
    _fieldId match {
      case 1 =>
        errorCause = null
      case 2 =>
        message = null
      case _ =>
    }
    new ServerError(
      errorCause,
      message,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Unsets the field.
   */
  def unsetErrorCause: ServerError = unsetField(1)

  def unsetMessage: ServerError = unsetField(2)


  override def write(_oprot: TProtocol): Unit = {
    ServerError.validate(this)
    _oprot.writeStructBegin(Struct)
    // Null fields are skipped entirely, so an unset field is simply absent from the output.
    // Passthrough blobs are written after the known fields, in the map's iteration order.
    if (errorCause ne null) writeErrorCauseField(errorCause, _oprot)
    if (message ne null) writeMessageField(message, _oprot)
    _passthroughFields.values foreach { _.write(_oprot) }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  def copy(
    errorCause: ServerErrorCause = this.errorCause,
    message: String = this.message,
    _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
  ): ServerError =
    new ServerError(
      errorCause,
      message,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[ServerError]

  /**
   * Compares the two product elements through ScalaRunTime, then the passthrough maps, so two
   * errors that differ only in unknown fields are not equal.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) && _root_.scala.runtime.ScalaRunTime._equals(this, other) &&
      _passthroughFields == other.asInstanceOf[ServerError]._passthroughFields

  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)

  /**
   * String.valueOf turns a null message into the text "null" rather than returning null.
   */
  override def getMessage(): String = String.valueOf(message)

  override def productArity: Int = 2

  override def productElement(n: Int): Any = n match {
    case 0 => this.errorCause
    case 1 => this.message
    // Indexes are zero-based, and any n outside 0..1 throws, with the bad index as the exception
    // message.
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override def productPrefix: String = "ServerError"

}
