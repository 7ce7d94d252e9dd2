// Stand-in for the maker's com.twitter.finagle.SourcedException, which is not fetched here.
// ServerError only mixes it in; nothing calls a member of it.
package com.twitter.finagle

trait SourcedException extends Exception
