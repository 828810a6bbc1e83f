/*
 * Shows the CONTACTO-group contacts in the same list layout and adapter type used for the CONOCIDO
 * group, and opens the detail screen for a tapped contact. onActivityCreated builds the
 * expectation map, starts a background load, wires up clicks and finally registers the change
 * receiver. The load and the receiver each replace lContactos and call actualizarLista, which
 * creates or refills the adapter. Filtering is posted to the UI thread through the static activity
 * reference; these static fields belong to this class alone and are separate from the CONOCIDO
 * fragment's.
 */
package fragments.agenda;

import activities.agenda.ConsultarContactoActivity;
import activities.menuLateral.BaseAppActivity;

import adapters.AdapterContactosAgenda;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.ContactoAgenda;
import elbeTia.Enumerados;
import elbeTia.Expectativa;

import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;

import zenreLin.IndexableListView;

import java.util.ArrayList;
import java.util.HashMap;

import util.Funciones;

/**
 * Agenda list for the CONTACTO group. It uses the same layout and adapter as the CONOCIDO list and
 * reloads on the same four broadcasts.
 */
public class ContactosFragment extends SherlockFragment {
	/**
	 * Static and shared by every instance of this class; it is cleared in onDestroy only while
	 * actividad still matches this fragment's activity.
	 */
	private static IndexableListView listView;
	private static Activity actividad;
	private Bbdd bd;
	private BroadcastReceiver broadcastEditarContacto;
	private RelativeLayout emptyLayout;
	/**
	 * Maps idExpectativa to its category and element ids; built once and given to each adapter
	 * this fragment constructs.
	 */
	private HashMap<Integer, Expectativa> expectativas = new HashMap<Integer, Expectativa>();
	/**
	 * Replaced with an empty map in onCreateView and passed to the adapter when it is built.
	 */
	public HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/**
	 * Holds the CONTACTO group; replaced as a whole by the load task and the receiver, and read
	 * directly by clicks when no filter is active.
	 */
	private ArrayList<ContactoAgenda> lContactos = new ArrayList<ContactoAgenda>();

	public ContactosFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		cache = new HashMap<String, Bitmap>();

		// Uses the CONOCIDO layout, so this fragment depends on its ids lista and layoutEmpty.
		View vista = inflater.inflate(R.layout.fragment_conocidos_agenda, container, false);
		Funciones f = Funciones.getFunciones(getActivity());
		f.setFonts(getActivity(), vista);
		return vista;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		try {
			bd = ((BaseAppActivity) getActivity()).bd;
			actividad = getActivity();

			ArrayList<Expectativa> listaExpectativas = bd.getExpectativas();

			for (int i = 0; i < listaExpectativas.size(); i++) {
				// Keeps only idCategoria and idElemento per id; a repeated idExpectativa leaves
				// the last entry read.
				expectativas.put(listaExpectativas.get(i).idExpectativa, new Expectativa(listaExpectativas.get(i).idCategoria,
						listaExpectativas.get(i).idElemento));
			}

			cargaContactosCache tarea = new cargaContactosCache();
			// The thread pool lets this load run alongside other AsyncTasks instead of after them.
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			// Assigned after the task starts; onPostExecute is posted to this UI thread and cannot
			// run until this method returns.
			listView = (IndexableListView) getView().findViewById(R.id.lista);

			listView.setFastScrollEnabled(true);
			listView.setTextFilterEnabled(true);

			emptyLayout = (RelativeLayout) getView().findViewById(R.id.layoutEmpty);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {

					// Rows are counted in the adapter's filtered list when a filter is on,
					// otherwise in lContactos, so the same posicion can map to different contacts.
					boolean filtrado = ((AdapterContactosAgenda) listView.getAdapter()).getEstadoFiltro();
					ArrayList<ContactoAgenda> filtro;

					if (filtrado) {
						filtro = ((AdapterContactosAgenda) listView.getAdapter()).getFiltro();
					} else {
						filtro = lContactos;
					}

					Intent i = new Intent(getActivity(), ConsultarContactoActivity.class);
					i.putExtra("alias", filtro.get(posicion).alias);
					i.putExtra("nombre", filtro.get(posicion).nombre);
					i.putExtra("apellidos", filtro.get(posicion).apellidos);
					i.putExtra("foto", filtro.get(posicion).foto);
					i.putExtra("idGrupo", filtro.get(posicion).idGrupo);
					i.putExtra("idNivel", filtro.get(posicion).idNivel);
					i.putExtra("notas", filtro.get(posicion).notas);
					i.putExtra("espectativas", filtro.get(posicion).idsEspectativas);
					i.putExtra("idSala", filtro.get(posicion).idSala);
					// Request code 1 goes to the host activity, which receives the result.
					actividad.startActivityForResult(i, 1);
				}
			});

			// Registered last here, so if an earlier step throws, no receiver is registered and
			// onDestroy's unregister call fails silently.
			detectarCambiosContacto();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run on the UI thread; onPostExecute and the receiver's onReceive both do. The first
	 * call builds the adapter over lContactos; later calls refill it.
	 */
	public void actualizarLista() {
		try {
			if (listView.getAdapter() == null) {
				AdapterContactosAgenda eventLogAdapter;
				eventLogAdapter = new AdapterContactosAgenda(lContactos, cache, getActivity(), expectativas);

				listView.setAdapter(eventLogAdapter);
				listView.invalidate();
			} else {

				((AdapterContactosAgenda) listView.getAdapter()).refill(lContactos);
				listView.invalidate();
			}

			// A list with zero contacts shows the empty layout; any other size hides it.
			if (lContactos.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Safe to call from a background thread because the work is posted through actividad; a null
	 * actividad throws, and the exception is caught and printed. Without an adapter, one is built
	 * over the current lContactos before filtering.
	 */
	public void setFiltro(final String texto) {

		try {
			actividad.runOnUiThread(new Runnable() {
				public void run() {
					try {

						if (listView.getAdapter() == null) {
							AdapterContactosAgenda eventLogAdapter;
							eventLogAdapter = new AdapterContactosAgenda(lContactos, cache, getActivity(), expectativas);

							listView.setAdapter(eventLogAdapter);

							Filter f = ((AdapterContactosAgenda) listView.getAdapter()).getFilter();
							f.filter(texto);
						} else {
							Filter f = ((AdapterContactosAgenda) listView.getAdapter()).getFilter();
							f.filter(texto);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the setFiltro path with an empty constraint.
	 */
	public void clearFiltro() {
		try {
			actividad.runOnUiThread(new Runnable() {
				public void run() {
					try {

						if (listView.getAdapter() == null) {
							AdapterContactosAgenda eventLogAdapter;
							eventLogAdapter = new AdapterContactosAgenda(lContactos, cache, getActivity(), expectativas);

							listView.setAdapter(eventLogAdapter);

							((AdapterContactosAgenda) listView.getAdapter()).getFilter().filter("");
						} else {

							((AdapterContactosAgenda) listView.getAdapter()).getFilter().filter("");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void detectarCambiosContacto() {

		try {
			// An unregister with a null or unregistered receiver throws, which the empty catch
			// absorbs.
			getActivity().unregisterReceiver(broadcastEditarContacto);
		} catch (Exception e) {
		}

		broadcastEditarContacto = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				try {
					// The finally block closes bd even when the query throws.
					bd.abrir();

					try {
						// Runs synchronously on the UI thread, with bd opened just before and
						// closed right after.
						lContactos = bd.getContactos(getActivity(), Enumerados.TipoGrupoAgenda.CONTACTO.valor);
					} finally {
						bd.cerrar();
					}

					actualizarLista();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// One receiver registered under four filters, so any of these actions triggers the same
		// reload.
		getActivity().registerReceiver(broadcastEditarContacto, new IntentFilter("evneLio.com.es.EDITAR_CONTACTO"));
		getActivity().registerReceiver(broadcastEditarContacto, new IntentFilter("evneLio.com.es.EDITAR_EXPECTATIVA"));
		getActivity().registerReceiver(broadcastEditarContacto, new IntentFilter("evneLio.com.es.BORRAR_CONTACTO"));
		getActivity().registerReceiver(broadcastEditarContacto, new IntentFilter("evneLio.com.es.NUEVO_CONTACTO"));
	}

	@Override
	public void onDestroy() {
		try {
			// The exception raised when no receiver is registered is ignored.
			getActivity().unregisterReceiver(broadcastEditarContacto);
		} catch (Exception e) {
		}

		// The static fields are cleared only while they still hold this fragment's activity, so
		// the destroyed activity and its views can be collected.
		if (actividad == getActivity()) {
			actividad = null;
			listView = null;
		}
		super.onDestroy();
	}

	/**
	 * Runs the CONTACTO query on a worker thread and always returns 0. On failure the error is
	 * printed and logged to Crashlytics, the old lContactos stays, and onPostExecute still
	 * refreshes the list.
	 */
	private class cargaContactosCache extends AsyncTask<Void, Void, Integer> {

		public cargaContactosCache() {
		}

		protected Integer doInBackground(Void... arg0) {

			try {
				lContactos = bd.getContactos(getActivity(), Enumerados.TipoGrupoAgenda.CONTACTO.valor);
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}

			return 0;

		}

		protected void onProgressUpdate(Void... progreso) {

		}

		protected void onPreExecute() {
		}

		protected void onPostExecute(Integer result) {
			// Runs on the UI thread, where actualizarLista may touch views.
			actualizarLista();
		}

		protected void onCancelled() {
			// A centred, long toast is shown if the task is cancelled.
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
