// Stand-ins for the maker's com.twitter.scrooge types that the generated files extend and build,
// which are not fetched here. Only the members that those files use are declared.
package com.twitter.scrooge

import org.apache.thrift.protocol.{TField, TProtocol}

trait ThriftEnum {
  def value: Int
  def name: String
}

trait ThriftStruct {
  def write(oprot: TProtocol): Unit
}

trait ThriftException extends Exception

trait ThriftStructCodec3[T <: ThriftStruct] {
  def encode(t: T, oprot: TProtocol): Unit
  def decode(iprot: TProtocol): T
}

class ThriftStructFieldInfo(
  val tfield: TField,
  val isOptional: Boolean,
  val manifest: Manifest[_],
  val keyManifest: Option[Manifest[_]],
  val valueManifest: Option[Manifest[_]],
  val typeAnnotations: Map[String, String],
  val fieldAnnotations: Map[String, String])
