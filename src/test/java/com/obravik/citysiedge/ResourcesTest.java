/*
 * Checks the app's generated resource table under Robolectric. The manifest must take its label,
 * icon and meta-data from resources, and the game-service and analytics values must be present.
 * Every layout must inflate, and together the layouts must hold every view id. Each styleable
 * index must point at its named attribute, and each constant must resolve to its own name and
 * load. Most tests walk the R classes by reflection, so new resources are checked with no change
 * here.
 */
package com.obravik.citysiedge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources res = context.getResources();
	/**
	 * Must equal both the manifest package and the package of R, since it builds resource names
	 * and identifier lookups.
	 */
	private final String pkg = "com.obravik.citysiedge";

	@Test
	public void appTakesLabelIconAndMetaDataFromResources() throws Exception {
		// Without GET_META_DATA the returned metaData bundle is null.
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
		assertEquals(R.string.app_name, info.labelRes);
		assertEquals(R.drawable.app_icon, info.icon);
		assertEquals(res.getString(R.string.app_id), info.metaData.getString("com.google.android.gms.games.APP_ID"));
		assertEquals(res.getInteger(R.integer.google_play_services_version), info.metaData.getInt("com.google.android.gms.version"));
	}

	@Test
	public void gameServicesIdsReadAsStrings() throws Exception {
		int achievements = 0, leaderboards = 0;
		// Only achievement_, leaderboard_ and app_id strings reach the non-empty check; every
		// other string hits continue.
		for (Field field : R.string.class.getFields()) {
			String name = field.getName();
			if (name.startsWith("achievement_")) achievements++;
			else if (name.startsWith("leaderboard_")) leaderboards++;
			else if (!name.equals("app_id")) continue;
			assertTrue(name, res.getString(field.getInt(null)).length() > 0);
		}
		// Exact totals, so adding or removing one of these strings means changing the expected
		// count.
		assertEquals(11, achievements);
		assertEquals(6, leaderboards);
		assertTrue(res.getInteger(R.integer.google_play_services_version) > 0);
	}

	@Test
	public void analyticsSettingsAreFoundByName() {
		assertEquals(R.string.ga_trackingId, res.getIdentifier("ga_trackingId", "string", pkg));
		assertEquals(R.bool.ga_autoActivityTracking, res.getIdentifier("ga_autoActivityTracking", "bool", pkg));
		assertEquals(R.bool.ga_reportUncaughtExceptions, res.getIdentifier("ga_reportUncaughtExceptions", "bool", pkg));
		assertTrue(res.getString(R.string.ga_trackingId).startsWith("UA-"));
		assertTrue(res.getBoolean(R.bool.ga_autoActivityTracking));
		assertTrue(res.getBoolean(R.bool.ga_reportUncaughtExceptions));
	}

	@Test
	public void layoutsInflateAndHoldEveryViewId() throws Exception {
		Set<Integer> held = new HashSet<>();
		for (Field layout : R.layout.class.getFields()) {
			// A fresh root per layout keeps views from earlier layouts out of the findViewById
			// calls; inflating into it attaches the views, which merge layouts need.
			ViewGroup root = new FrameLayout(context);
			LayoutInflater.from(context).inflate(layout.getInt(null), root);
			for (Field id : R.id.class.getFields()) {
				View view = root.findViewById(id.getInt(null));
				if (view != null) held.add(view.getId());
				// A stub's inflated id exists in no layout until inflation, so it is counted as
				// held here.
				if (view instanceof ViewStub) held.add(((ViewStub) view).getInflatedId());
			}
		}
		// Only ids named exactly small, normal or large are exempt, since matches must cover the
		// whole name.
		for (Field id : R.id.class.getFields())
			if (!id.getName().matches("small|normal|large")) assertTrue(id.getName(), held.contains(id.getInt(null)));
	}

	@Test
	public void styleableIndicesPointAtTheirAttrs() throws Exception {
		for (Field group : R.styleable.class.getFields()) {
			if (group.getType() != int[].class) continue;
			int[] attrs = (int[]) group.get(null);
			String prefix = group.getName() + "_";
			int indices = 0;
			for (Field index : R.styleable.class.getFields()) {
				if (index.getType() != int.class || !index.getName().startsWith(prefix)) continue;
				indices++;
				// For group Foo with Foo_bar = 2, attrs[2] must be named
				// com.obravik.citysiedge:attr/bar.
				assertEquals(pkg + ":attr/" + index.getName().substring(prefix.length()), res.getResourceName(attrs[index.getInt(null)]));
			}
			// Equal counts mean every slot of the array has its own index constant.
			assertEquals(group.getName(), attrs.length, indices);
		}
	}

	@Test
	public void everyConstantNamesItsResourceAndLoads() throws Exception {
		for (Class<?> type : R.class.getClasses()) {
			// Styleable fields are arrays and indices, not resource ids, and getInt on an int[]
			// field would throw.
			if (type == R.styleable.class) continue;
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				// For example, R.string.app_name must resolve to
				// com.obravik.citysiedge:string/app_name.
				assertEquals(pkg + ":" + type.getSimpleName() + "/" + field.getName(), res.getResourceName(id));
				switch (type.getSimpleName()) {
				case "string": res.getString(id); break;
				case "color": res.getColor(id, null); break;
				case "dimen": res.getDimension(id); break;
				case "drawable": assertNotNull(res.getDrawable(id, null)); break;
				case "bool": res.getBoolean(id); break;
				case "integer": res.getInteger(id); break;
				// The parser is closed so each layout's XML is released after the check.
				case "layout": res.getLayout(id).close(); break;
				case "style": context.obtainStyledAttributes(id, new int[] {android.R.attr.background}).recycle(); break;
				}
			}
		}
	}
}
