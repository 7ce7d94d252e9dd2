/*
 * Turns a cause name and a message from the command line into a ServerError, writes it with the
 * binary Thrift protocol into an in-memory buffer and prints the bytes as hex. It then reads those
 * bytes back, prints whether the result equals the original, and throws the decoded value to print
 * its message.
 */
package example

import com.twitter.test.thriftscala.{ServerError, ServerErrorCause}
import org.apache.thrift.protocol.TBinaryProtocol
import org.apache.thrift.transport.{TMemoryBuffer, TMemoryInputTransport}

/** Encodes a ServerError from a cause name and a message, decodes it back and throws it. */
object ServerErrorExample {
  def main(args: Array[String]): Unit = {
    // valueOf gives None for an unknown name, so a bad cause reaches the usage message instead of
    // throwing.
    val cause = args.headOption.flatMap(ServerErrorCause.valueOf)
    if (args.length != 2 || cause.isEmpty) {
      System.err.println("usage: ServerErrorExample CAUSE MESSAGE, where CAUSE is one of: " +
        ServerErrorCause.list.map(_.name).mkString(", "))
      sys.exit(2)
    }
    val error = ServerError(cause.get, args(1))

    val buffer = new TMemoryBuffer(64)
    ServerError.encode(error, new TBinaryProtocol(buffer))
    // The buffer's array can be longer than what was written, so only the first length bytes are
    // kept.
    val bytes = buffer.getArray.take(buffer.length)
    println("encoded: " + bytes.map("%02x".format(_)).mkString(" "))

    val decoded = ServerError.decode(new TBinaryProtocol(new TMemoryInputTransport(bytes)))
    println("decoded: " + decoded)
    println("equal to the original: " + (decoded == error))

    try throw decoded
    catch { case e: Exception => println("caught: " + e.getMessage) }
  }
}
