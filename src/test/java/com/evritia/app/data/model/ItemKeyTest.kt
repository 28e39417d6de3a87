/*
 * Pins the string format of item keys for regular, flat and branch items, and checks that only
 * branch keys parse into a BranchKey.
 */
package com.evritia.app.data.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ItemKeyTest {
    @Test
    fun formatsRegularFlatAndBranchKeys() {
        // Regular keys join scene, sub-scene and item with dots; a null sub-scene writes the
        // @@flat marker in its place.
        assertEquals("s.a.i", ItemKey.format("s", "a", "i"))
        assertEquals("s.@@flat.i", ItemKey.format("s", null, "i"))
        assertEquals("s.a.@@branch@b.o.i", ItemKey.formatBranchItem("s", "a", "b", "o", "i"))
        assertEquals("s.a.@@branch@b.o.i", ItemKey.formatBranchItemOrRegular("s", "a", "b", "o", "i"))
        // With a null option, the key falls back to the regular form.
        assertEquals("s.a.i", ItemKey.formatBranchItemOrRegular("s", "a", "b", null, "i"))
    }

    @Test
    fun parsesOnlyBranchKeys() {
        // Everything after the option segment is the item ID, so an item ID may itself contain
        // dots.
        assertEquals(BranchKey("a", "b", "o", "x.1"), ItemKey.parseBranchFromKey("s.a.@@branch@b.o.x.1"))
        assertNull(ItemKey.parseBranchFromKey("s.a.i"))
        assertNull(ItemKey.parseBranchFromKey("s.@@flat.i"))
        // A regular key with extra segments is still not a branch key.
        assertNull(ItemKey.parseBranchFromKey("s.a.i.j.k"))
    }
}
