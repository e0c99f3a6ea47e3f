/*
 * Robolectric tests of Converter's bean copy and map-to-object mapping. They cover int, String and
 * bean arrays, an empty array, and a map with no entry for a field. Item and Model use public
 * getters and setters so Converter can reach each property.
 */
package com.galmera.android.utils.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    public static class Item {
        public int n;
        public int getN() { return n; }
        public void setN(int n) { this.n = n; }
    }

    public static class Model {
        public int[] ids;
        public String[] names;
        public Item[] items;
        public Item child;
        public int[] getIds() { return ids; }
        public void setIds(int[] ids) { this.ids = ids; }
        public String[] getNames() { return names; }
        public void setNames(String[] names) { this.names = names; }
        public Item[] getItems() { return items; }
        public void setItems(Item[] items) { this.items = items; }
        public Item getChild() { return child; }
        public void setChild(Item child) { this.child = child; }
    }

    @Test
    public void copyObjectKeepsIntAndStringArrays() {
        Model source = new Model();
        source.ids = new int[] {3, 5};
        source.names = new String[] {"a", "b"};
        source.items = new Item[] {new Item()};
        source.items[0].n = 7;
        source.child = new Item();
        Model copy = new Model();
        Converter.copyObject(source, copy);
        assertArrayEquals(new int[] {3, 5}, copy.ids);
        assertArrayEquals(new String[] {"a", "b"}, copy.names);
        // A bean array is copied element by element, so the field value 7 shows up in
        // copy.items[0].
        assertEquals(7, copy.items[0].n);
    }

    @Test
    public void copyObjectWithAnEmptyArray() {
        Model source = new Model();
        source.items = new Item[0];
        source.child = new Item();
        Model copy = new Model();
        Converter.copyObject(source, copy);
        // An empty source array gives an empty array in the copy rather than null.
        assertEquals(0, copy.items.length);
    }

    /** A field the map has no entry for is left alone. */
    @Test
    public void mapToObjectWithoutTheNestedObject() {
        Model model = new Model();
        Converter.mapToObject(new HashMap<String, Object>(), model);
        // With an empty map, the child field keeps its null.
        assertNull(model.child);
    }
}
