/*
 * Shows the rooms the current user administers as a multi-select list and launches per-room admin
 * screens from the options menu. After the activity is created, cargaSalasBd reads the locally
 * cached rows into salas and then starts cargaSalasServidor from the UI thread; that task asks the
 * server, replaces the cache on success, re-reads it into salas and updates the connection state
 * on the host activity. Both tasks hand salas to actualizarLista, which builds the adapter once
 * and refills it afterwards. The static bitmap cache is shared with the adapter and has its
 * bitmaps recycled in onDestroy.
 */
package fragments.administracion;

import activities.administracion.AdminComentariosActivity;
import activities.administracion.AdminSalasActivity;
import activities.administracion.EnvioPushSalaActivity;
import activities.administracion.UbicacionSalaActivity;
import activities.administracion.UsuariosBloqueadosActivity;
import activities.menuLateral.BaseAppInterface;

import adapters.AdapterListaAdminSalas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Enumerados;
import elbeTia.SalaRadio;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;

import aldeZo.Salas;

import util.Funciones;
import util.TypefaceSpan;

public class AdminSalasFragment extends SherlockFragment {

    /**
     * Rows currently on screen. Both background tasks overwrite it, and onDestroy reads it to find
     * which cached bitmaps to recycle.
     */
    private ArrayList<SalaRadio> salas=    new ArrayList<>();

    /**
     * Bitmaps keyed by each room's photo value, handed to the adapter when it is built. It is
     * static, so every instance sees the same map; it is replaced in onCreateView and set to null
     * in onDestroy.
     */
    public static HashMap<String, Bitmap> cache =new HashMap<String, Bitmap>();
    private ListView listView;
    private ProgressBar progreso;
    private Bbdd bd;
    private BaseAppInterface interfaz;
    private RelativeLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)  {

        // A new map for each view creation, so the adapter built later starts from an empty cache.
        cache =new HashMap<String, Bitmap>();
        View view = inflater.inflate(R.layout.fragment_admin_salas, container, false);
        Funciones f= Funciones.getFunciones(getActivity());
        f.setFonts(getActivity(), view);
        return view;

    }



    @Override
    public void onActivityCreated(Bundle state){
        super.onActivityCreated(state);

        try {
            // The host must be an AdminSalasActivity, a BaseAppInterface and a
            // SherlockFragmentActivity. If any cast fails, the catch below logs it and no later
            // step in this block runs, so the list views and tasks are never set up.
            bd = ((AdminSalasActivity) getActivity()).bd;
            interfaz=(BaseAppInterface) getActivity();
            SherlockFragmentActivity s=(SherlockFragmentActivity) getActivity();
            ActionBar toolbar = s.getSupportActionBar();

            SpannableString titulo=new SpannableString(getString(R.string.adminSalas));
            // The span covers the whole title, from 0 to its length, so every character uses the
            // custom typeface.
            titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            toolbar.setTitle(titulo);
            toolbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            toolbar.setLogo(R.drawable.ic_action_menu);
            listView=(ListView) getView().findViewById(R.id.lista);
            progreso = (ProgressBar) getView().findViewById(R.id.progressbar);
            emptyLayout=(RelativeLayout) getView().findViewById(R.id.layoutEmpty);

            // Several rooms can be checked at once. The adapter tracks which ones through
            // toggleChecked.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setClickable(false);
            listView.setFocusable(false);

            cargaSalasBd tarea=new cargaSalasBd();
            // Uses the thread-pool executor so this load runs in parallel with other AsyncTasks
            // instead of waiting behind them in the serial queue.
            tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int posicion, long id) {
                        // The adapter is only set once the first load finishes, so taps before
                        // that are ignored.
                        if (listView.getAdapter() != null)
                        ((AdapterListaAdminSalas)  listView.getAdapter()).toggleChecked(posicion);
                    }
                }
            );



        }catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Creates the adapter with the new rows and the shared bitmap cache on the first call. Later
     * calls refill the existing adapter, so the list keeps a single adapter instance.
     */
    private void actualizarLista(Activity actividad, ArrayList<SalaRadio> salasNuevas) {
        try {
            if (listView.getAdapter() == null) {
                AdapterListaAdminSalas eventLogAdapter = new AdapterListaAdminSalas(actividad, salasNuevas,cache);
                listView.setAdapter(eventLogAdapter);
                listView.invalidate();
            } else {
                ((AdapterListaAdminSalas)listView.getAdapter()).refill(salasNuevas);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment gets no onCreateOptionsMenu or onOptionsItemSelected calls.
        setHasOptionsMenu(true);
    }







    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu before inflating this fragment's own menu, so only
        // its items show.
        menu.clear();
        inflater.inflate(R.menu.menu_admin_sala, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Menu actions need the adapter. Until it exists, the call falls through to super at
            // the end.
            if (listView.getAdapter() != null) {
                ArrayList<SalaRadio> salasSelecionadas=   ((AdapterListaAdminSalas)  listView.getAdapter()).getCheckedSalas();
                // Two parallel views of the selection: room objects for single-room actions, and
                // integer ids for the bulk message.
                ArrayList<Integer> idsalasSelecionadas=((AdapterListaAdminSalas)  listView.getAdapter()).getCheckedItems();

               if (salasSelecionadas.size()>0) {
                    Intent i;
                    Toast toast;

                    // itemMensaje accepts any number of checked rooms. The other three need
                    // exactly one; with two or more they show a toast and still return true, so
                    // the click counts as handled.
                    switch (item.getItemId()) {
                        case R.id.itemMensaje:
                            i = new Intent(getActivity(), EnvioPushSalaActivity.class);
                            i.putExtra("idSalas", idsalasSelecionadas);
                            startActivity(i);
                            return true;

                        case R.id.itemComentarios:
                            if (salasSelecionadas.size() > 1) {
                                toast = Toast.makeText(getActivity(), getString(R.string.select1comentario), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                i = new Intent(getActivity(), AdminComentariosActivity.class);
                                // With exactly one room checked, get(0) is that room, and its
                                // boxed id is unboxed into the int extra "idSala".
                                i.putExtra("idSala", salasSelecionadas.get(0).getIdSala().intValue());
                                startActivity(i);
                            }
                            return true;

                        case R.id.itemBloqueados:
                            if (salasSelecionadas.size() > 1) {
                                toast = Toast.makeText(getActivity(), getString(R.string.selectSalaUsuariosBloqueados), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                i = new Intent(getActivity(), UsuariosBloqueadosActivity.class);
                                i.putExtra("idSala", salasSelecionadas.get(0).getIdSala().intValue());
                                startActivity(i);
                            }
                            return true;

                        case R.id.itemLocalizacion:
                            if (salasSelecionadas.size() > 1) {
                                toast = Toast.makeText(getActivity(), getString(R.string.selectSalaUbicacion), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                i = new Intent(getActivity(), UbicacionSalaActivity.class);
                                i.putExtra("idSala", salasSelecionadas.get(0).getIdSala().intValue());
                                i.putExtra("nombreSala",salasSelecionadas.get(0).getNombre());
                                startActivity(i);
                            }
                            return true;

                        default:
                            return super.onOptionsItemSelected(item);
                    }
                }else {
                   // With nothing checked, only the operaciones item gets a hint toast. Any other
                   // item falls through to super below.
                   if (item.getItemId()==R.id.operaciones) {
                       Toast toast = Toast.makeText(getActivity(), getString(R.string.selectSala), Toast.LENGTH_LONG);
                       toast.setGravity(Gravity.CENTER, 0, 0);
                       toast.show();
                   }
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }

        // Reached when there is no adapter, when nothing is checked and the item is not handled
        // above, or after an exception.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy(){
        try {
            // For each listed room whose photo key is in the cache, the bitmap is recycled and its
            // entry set to null. The inner try lets one failing entry be skipped without stopping
            // the rest.
            for (int i=0; i<salas.size(); i++) {
                try {
                    if (cache.containsKey(salas.get(i).getFotoSala())) {
                        ((Bitmap) cache.get((String) (salas.get(i)).getFotoSala())).recycle();
                        cache.put((salas.get(i)).getFotoSala(), null);
                    }
                }catch (Exception exs){}
            }
        }catch (Exception ex){}
        cache=null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView(){
        Funciones f=Funciones.getFunciones(getActivity());
        // Passes the fragment's root layout to Funciones.unbindDrawables before the view hierarchy
        // is torn down.
        f.unbindDrawables(getView().findViewById(R.id.layoutFragmentAdminSalas));
        super.onDestroyView();
    }








    /**
     * First stage: shows whatever was cached locally, so the list can appear before the server
     * replies.
     */
    private class cargaSalasBd extends AsyncTask<Void, Void, Integer> {

        public cargaSalasBd() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            try{
                Log.d("SPOTLINKER","pre get salas cache");
                salas=  bd.getAdminSalasCache();
                // The second task is created and executed on the main thread through
                // runOnUiThread, as AsyncTask requires on older Android versions. It can therefore
                // finish before or after this task's onPostExecute.
                getActivity().runOnUiThread(new Runnable() {
                    public void run(){
                        cargaSalasServidor tarea2=new cargaSalasServidor();
                        tarea2.execute();
                    }


                });

            }catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }

            return 0;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Integer result) {

            // Fills the list with salas. If the server task has already finished, this is the
            // refreshed list rather than the cached one.
            actualizarLista(getActivity(), salas);

        }

        @Override
        protected void onCancelled() {
            Toast toast=Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Second stage: fetches the administered rooms from the server, stores them in the local cache
     * and sets the connection state.
     */
    private class cargaSalasServidor extends AsyncTask<Void, Void, Integer> {
        private ArrayList<SalaRadio> salasServidor;
        public cargaSalasServidor() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                Salas s=Salas.getSalas();
                // A null result is handled as a failed request. A non-null list, even an empty
                // one, counts as success.
                salasServidor = s.salasAdministradasPorElUsuario(getActivity());
                if (salasServidor!=null){
                    // The cache is replaced only while the store is open. Rows are deleted, the
                    // server rows added, and the cache re-read, so salas reflects what was stored.
                    // When the store is closed, salas keeps the earlier cached rows.
                    if (bd.isOpen()) {
                        Log.d("SPOTLINKER", "borrar salas cache");
                        bd.deleteAdminSalasCache();
                        Log.d("SPOTLINKER","anadir salas cache");
                        bd.addAdminSalasCache(salasServidor);
                        salas=bd.getAdminSalasCache();
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A server answer means the connection state is BUENA.
                            interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor);
                        }
                    });
                }else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the state depends on the cache: with 3 cached rows it
                            // becomes REGULAR, and with none it becomes MALA.
                            if (salas.size()==0) {
                                interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
                            }else {
                                interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.REGULAR.valor);
                            }

                        }
                    });
                }
            }catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Integer result) {

            try{
                if (salasServidor!=null){
                    // The list is refreshed only when the server answered.
                    actualizarLista(getActivity(),salas);
                    if (salasServidor.size()==0) emptyLayout.setVisibility(View.VISIBLE);
                }else{
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                // The final visibility depends only on salas and overrides the earlier settings.
                // For example, if the server returned 0 rooms but the store was closed and 2
                // cached rows remain, the empty layout ends up GONE.
                if (salas.size()==0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
            // Outside the try, so the progress bar is hidden whether or not an exception occurred
            // above.
            progreso.setVisibility(ProgressBar.GONE);
        }

        @Override
        protected void onCancelled() {
            Toast toast=Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }




}
