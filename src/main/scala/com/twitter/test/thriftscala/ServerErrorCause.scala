/*
 * Models a closed set of four server error causes, each with an integer code and a name, looked up
 * by code (throwing or Option-returning), by name ignoring case, or listed in code order.
 */
package com.twitter.test.thriftscala

import com.twitter.scrooge.ThriftEnum

/**
 * Being sealed, all subtypes live in this file, so matches over the four objects get
 * exhaustiveness checks.
 */
sealed trait ServerErrorCause extends ThriftEnum with Serializable

case object ServerErrorCause {
  case object InternalServerError extends com.twitter.test.thriftscala.ServerErrorCause { val value: Int = 0; val name: String = "InternalServerError" }
  case object NotImplemented extends com.twitter.test.thriftscala.ServerErrorCause { val value: Int = 1; val name: String = "NotImplemented" }
  case object DependencyError extends com.twitter.test.thriftscala.ServerErrorCause { val value: Int = 2; val name: String = "DependencyError" }
  case object ServiceUnavailable extends com.twitter.test.thriftscala.ServerErrorCause { val value: Int = 3; val name: String = "ServiceUnavailable" }

  /**
   * Codes outside 0 to 3, such as 4, throw NoSuchElementException with the code as its message;
   * get returns None instead.
   */
  def apply(value: Int): com.twitter.test.thriftscala.ServerErrorCause = value match {
    case 0 => InternalServerError
    case 1 => NotImplemented
    case 2 => DependencyError
    case 3 => ServiceUnavailable
    case _ => throw new NoSuchElementException(value.toString)
  }

  def get(value: Int): Option[com.twitter.test.thriftscala.ServerErrorCause] = value match {
    case 0 => Some(InternalServerError)
    case 1 => Some(NotImplemented)
    case 2 => Some(DependencyError)
    case 3 => Some(ServiceUnavailable)
    case _ => None
  }

  // Case-insensitive lookup by name
  def valueOf(name: String): Option[com.twitter.test.thriftscala.ServerErrorCause] = name.toLowerCase match {
    // The name is lowercased first, so "DEPENDENCYERROR" yields Some(DependencyError).
    case "internalservererror" => Some(InternalServerError)
    case "notimplemented" => Some(NotImplemented)
    case "dependencyerror" => Some(DependencyError)
    case "serviceunavailable" => Some(ServiceUnavailable)
    case _ => None
  }

  /**
   * Built on first access, in code order 0 to 3.
   */
  lazy val list: List[com.twitter.test.thriftscala.ServerErrorCause] = List(
    InternalServerError,
    NotImplemented,
    DependencyError,
    ServiceUnavailable
  )
}
