/*
 * Checks ServerErrorCause lookups: apply throws on an unknown code, get and valueOf return
 * options, valueOf ignores case, and list holds codes 0 to 3 in order.
 */
package com.twitter.test.thriftscala

import com.twitter.test.thriftscala.ServerErrorCause._
import org.junit.Assert._
import org.junit.Test

class ServerErrorCauseTest {
  @Test def lookups(): Unit = {
    try { ServerErrorCause(4); fail("code 4") } catch { case e: NoSuchElementException => assertEquals("4", e.getMessage) }
    assertEquals((Some(InternalServerError), None), (get(0), get(4)))
    assertEquals((Some(NotImplemented), None), (valueOf("NOTimplemented"), valueOf("Unknown")))
    assertEquals(List(0, 1, 2, 3), list.map(_.value))
    // Each listed cause maps back to itself through apply with its own code.
    assertEquals(list, list.map(c => ServerErrorCause(c.value)))
  }
}
