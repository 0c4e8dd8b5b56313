/*
 * Walks every nested class of R except styleable, and every static int field in each, comparing
 * each constant with the resource table of the packaged app. For an id that is present, three
 * things must agree: the type name, the entry name with its dots written as underscores, and the
 * reverse lookup by name. For an id that is absent, no resource of that name and type may exist at
 * some other id. At least 500 constants must be checked, so an empty or missing table cannot pass.
 */
package com.nordezo.zhongxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The committed R.java is compiled as it is, so each constant must name the packaged resource of
 * its type and name, and each packaged resource of that name must sit at the constant's id.
 * Constants whose resource is not in res/ are skipped (public.xml pins only present ones).
 */
@RunWith(RobolectricTestRunner.class)
public class RConsistencyTest {

	@Test
	public void everyPackagedResourceSitsAtItsConstant() throws Exception {
		Resources r = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> c : R.class.getDeclaredClasses()) {
			String type = c.getSimpleName();
			// styleable holds int arrays and attribute indexes rather than resource ids, so it is
			// skipped.
			if (type.equals("styleable")) {
				continue;
			}
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				int id = f.getInt(null);
				String entry;
				try {
					entry = r.getResourceEntryName(id);
				} catch (Resources.NotFoundException absent) {
					// getIdentifier returns 0 when no resource has that name and type, and 0 is
					// the only outcome accepted for a constant whose id is absent.
					assertEquals(f.toString() + " is packaged at another id", 0,
							r.getIdentifier(f.getName(), type, "com.nordezo.zhongxing"));
					continue;
				}
				assertEquals(f.toString(), type, r.getResourceTypeName(id));
				assertEquals(f.toString(), f.getName(), entry.replace('.', '_'));
				assertEquals(f.toString(), id, r.getIdentifier(entry, type, "com.nordezo.zhongxing"));
				checked++;
			}
		}
		assertTrue("too few resources packaged: " + checked, checked > 500);
	}
}
