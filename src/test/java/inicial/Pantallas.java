package inicial;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import activities.menuLateral.BaseAppActivity;
import evneLio.com.es.R;
import fragments.menuLateral.MenuListFragment2;

/** Lo que las pruebas de la zona inicial miran y tocan en las pantallas. */
class Pantallas {

	/** La actividad que el manifiesto declara como lanzador (MAIN/LAUNCHER) de la app. */
	@SuppressWarnings("unchecked")
	static Class<? extends Activity> lanzador(Context c) throws Exception {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(c.getPackageName());
		ResolveInfo ri = c.getPackageManager().resolveActivity(i, 0);
		return (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
	}

	/** Los textos visibles bajo v, en orden. */
	static List<String> textos(View v) {
		List<String> t = new ArrayList<String>();
		recoger(v, t);
		return t;
	}

	private static void recoger(View v, List<String> t) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			t.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				recoger(((ViewGroup) v).getChildAt(i), t);
	}

	/** La siguiente actividad que ha arrancado a, o null. */
	static Intent siguiente(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** La lista del menú lateral. */
	static ListView menuLateral(BaseAppActivity a) {
		return ((MenuListFragment2) a.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
	}

	/** Los textos de las entradas del menú lateral. */
	static List<String> entradasMenu(BaseAppActivity a) {
		ListView lv = menuLateral(a);
		ListAdapter ad = lv.getAdapter();
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++)
			t.add(((TextView) ad.getView(i, null, lv).findViewById(R.id.elemento)).getText().toString());
		return t;
	}

	/** Toca la entrada del menú lateral con ese texto. */
	static void pulsarEntradaMenu(BaseAppActivity a, String texto) {
		ListView lv = menuLateral(a);
		int pos = entradasMenu(a).indexOf(texto);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}
}
