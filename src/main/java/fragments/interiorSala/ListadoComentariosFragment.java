/*
 * Shows a room's comments in a pull-to-refresh list and keeps that list in step with a local
 * database cache and the server. On activity creation the cached comments load first, and that
 * task then starts a server query whose result replaces or merges into the shared listaComentarios
 * and rewrites the cache before actualizarLista passes a copy to the adapter. Pulling down repeats
 * the cache-then-server cycle, pulling up appends an older page, and a new-comment broadcast
 * triggers a full reload from the server. The static seguimiento map indexes listed comments by id
 * so merges can skip duplicates. Facebook session callbacks publish a story about a comment once a
 * session is open and conectadoFb is set.
 */
package fragments.interiorSala;

import activities.interiorSala.InteriorSalaRemotaActivity;
import activities.interiorSala.NuevoComentarioActivity;
import activities.menuLateral.BaseAppActivity;

import adapters.AdapterComentarios;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Comentario;
import elbeTia.ConfiguracionDeSala;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import selriVik.SrvPdaDatosSala;

import aldeZo.Salas;

import util.Funciones;
import util.OperacionesFacebook;

public class ListadoComentariosFragment extends SherlockFragment {
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * Request code used when opening NuevoComentarioActivity; onActivityResult forwards every
	 * result to the Facebook lifecycle helper.
	 */
	public static int NUEVOCOMENTARIO=1;
	/**
	 * Set to true by both ConectarFbConToken methods; statusCallback and onResume publish only
	 * while it is true.
	 */
	public boolean conectadoFb=false;
	/**
	 * Maps comment id to comment for what is currently listed; cache loads and full resets clear
	 * and rebuild it, and cargaComentariosServidor checks it to drop ids already shown.
	 */
	public static HashMap<Integer,Comentario> seguimiento=new HashMap<Integer, Comentario>();
	/**
	 * Bitmaps keyed by image path, handed to the adapter; onDestroy recycles those belonging to
	 * listed comments and then drops the map.
	 */
	public static HashMap<String, Bitmap> cache =new HashMap<String, Bitmap>();
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private boolean inicio=true;
	/**
	 * Newest comment sits at index 0, because new comments are inserted at the head and older
	 * pages are appended at the tail; background tasks swap in a new list rather than editing this
	 * one in place.
	 */
	private ArrayList<Comentario> listaComentarios;
	private BroadcastReceiver broadcastNuevoComentario;
	private ProgressBar progreso;
	private SrvPdaDatosSala sala;
	private boolean remota=false;
	/**
	 * A value of 1 means the host is InteriorSalaRemotaActivity, whose database handle is used;
	 * any other value takes it from BaseAppActivity.
	 */
	private int origen=0;
	private UiLifecycleHelper uiHelper;
	private ConfiguracionDeSala config=null;
	private AdapterComentarios adapter=null;
	private Bbdd bd;
	/**
	 * Restored in onCreateView and saved in onSaveInstanceState; onResume clears it after
	 * publishing so the same story is not posted twice.
	 */
	public boolean pendingPublishReauthorization = false;

	/**
	 * Used when the fragment is recreated; onCreate then rebuilds sala, origen and remota from the
	 * saved bundle.
	 */
	public ListadoComentariosFragment(){

	}
	/**
	 * Remote room: no configuration is kept, and origen selects the host activity type.
	 */
	public ListadoComentariosFragment(SrvPdaDatosSala sala, int origen){
		this.sala=sala;
		this.origen=origen;
		this.remota=true;
	}

	/**
	 * Local room: config may be null, and onActivityCreated then reads it from the database.
	 */
	public ListadoComentariosFragment(SrvPdaDatosSala sala, ConfiguracionDeSala config){
		this.sala=sala;
		this.remota=false;
		this.config=config;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
			) {	
		if (savedInstanceState != null) {
			pendingPublishReauthorization = 
					savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
		}
		return inflater.inflate(R.layout.fragment_listado_comentarios, container, false); 
	}


	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		try{
			// Kept so the click listener and the Facebook publishing calls can target this
			// fragment for results.
			fragment=this;

			Funciones f= Funciones.getFunciones(getActivity());
			f.setFonts(getActivity(), getView().findViewById(R.id.layoutListadoComentariosFragment));

			// Both static maps are recreated so this instance does not start with bitmaps or ids
			// left by an earlier instance.
			cache= new HashMap<String, Bitmap>();
			seguimiento= new HashMap<Integer,Comentario>();
			// The cast must match the real host activity; a mismatch throws inside the try, and
			// the outer catch only logs it, so the rest of the setup is skipped.
			if (origen==1)
				this.bd=((InteriorSalaRemotaActivity)getActivity()).bd;
			else 
				this.bd=((BaseAppActivity)getActivity()).bd;
			// A fragment rebuilt from saved state has lost the configuration of a local room, so it is
			// read again from the database.
			if (!remota && config==null)
				config=bd.getConfiguracionSala(sala.getIdSala());

			progreso= (ProgressBar) getView().findViewById(R.id.progressbar);

			// Registered after bd and sala are set, because the receiver's reset task uses both.
			detectarNuevoscomentarios();

			mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.lista);
			listView = mPullRefreshListView.getRefreshableView();
			listView.setFocusable(false);
			listView.setClickable(false);
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {	
					// Passing false makes the chained server query ask only for comments newer
					// than the top cached one.
					cargaComentariosCache tarea = new cargaComentariosCache(false);
					tarea.execute();
				}
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {	
					// The oldest comment is the last element; with an empty list the older-page
					// query starts from 0.
					int idComentarioMasAntiguo=0;
					if (listaComentarios.size()>0)
						idComentarioMasAntiguo=listaComentarios.get(listaComentarios.size()-1).getIdComentario();

					cargaComentariosAntiguosServidor tarea = new cargaComentariosAntiguosServidor(idComentarioMasAntiguo);
					tarea.execute();

				}
			});	

			// Run on the thread pool so it does not wait behind tasks queued with execute(); true
			// makes the chained server query start from 0 and replace the cache.
			cargaComentariosCache tarea = new cargaComentariosCache(true);
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			Button btnNuevoComentario=(Button)getView().findViewById(R.id.btnEnviar);
			if (!sala.isEstaDisponible())
				btnNuevoComentario.setVisibility(View.GONE);

			//evento on click del boton añadir nuevo comentario
			btnNuevoComentario.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ApplicationState.usuario.esInvisible){
						Toast toast=Toast.makeText(getActivity(), getString(R.string.errorComentarInvisible), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else{

						// Only a non-null config with permitirFotosGaleria false restricts the
						// gallery; when config is null there is no restriction.
						boolean limitacionGaleria= false;

						if (config!=null){
							if (config.permitirFotosGaleria)
								limitacionGaleria=false;
							else
								limitacionGaleria=true;
						}

						Intent i = new Intent(getActivity(), NuevoComentarioActivity.class);
						i.putExtra("idSala", sala.getIdSala()); //pasamos el id de la sala
						i.putExtra("desdeSala", true);
						i.putExtra("nombreSala", sala.getNombreSala());
						i.putExtra("descripcionSala", sala.getDescripcion());
						i.putExtra("fotoSala", sala.getFotoSala());
						i.putExtra("limitacionGaleria", limitacionGaleria); //si no se permiten fotos de la galeria
						// Started through the fragment so the result returns to this fragment's
						// onActivityResult.
						fragment.startActivityForResult(i, NUEVOCOMENTARIO);
					}
				}
			});		
		}catch(Exception e){	
			e.printStackTrace();
			Crashlytics.logException(e);	
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void actualizarLista(ArrayList<Comentario> lista){
		try{
			if (listView.getAdapter()==null){						
				adapter=new AdapterComentarios(getActivity(), lista, cache, this, remota, bd);
				listView.setAdapter(adapter);
				listView.invalidate();
			}else{
				((AdapterComentarios) ((HeaderViewListAdapter)  listView.getAdapter()).getWrappedAdapter()).refill(lista);
				((AdapterComentarios) ((HeaderViewListAdapter)  listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();			
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		mPullRefreshListView.onRefreshComplete();
	}


	public void muestraProgreso(boolean mostrar){	
		if (mostrar)
			progreso.setVisibility(View.VISIBLE);
		else
			progreso.setVisibility(View.GONE);
	}

	/**
	 * Any earlier receiver is removed first so repeated calls do not stack receivers; on the first
	 * call there is none, and the exception that unregistering throws is ignored.
	 */
	public void detectarNuevoscomentarios(){
		try{
			getActivity().unregisterReceiver(broadcastNuevoComentario);
		}catch(Exception e){

		}
		broadcastNuevoComentario= new BroadcastReceiver() {
			@SuppressWarnings("deprecation")
			@Override public void onReceive(Context context, Intent intent) {
				try{
					resetComentariosServidor tarea = new resetComentariosServidor();
					tarea.execute();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			};
		};
		// Each broadcast with this action starts a full reload from the server.
		this.getActivity().registerReceiver(broadcastNuevoComentario, new IntentFilter("evneLio.com.es.NUEVO_COMENTARIO"));
	}

	/**
	 * Reloads the newest comments from id 0 and, when any come back, replaces the list,
	 * seguimiento and the database cache with them.
	 */
	private class resetComentariosServidor extends AsyncTask<Void,Void,Integer>{

		public resetComentariosServidor(){
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			Integer result=0;
			try{

				Salas salas = Salas.getSalas();

				ArrayList<Comentario> nuevos=salas.consultarUltimosComentarios(0,sala.getIdSala(),sala.isEstaDisponible(),getActivity());
				

				if (nuevos!=null && nuevos.size()>0){
					listaComentarios=nuevos;
					result=listaComentarios.size();
					// seguimiento is rebuilt from scratch so that it matches exactly the
					// replacement list.
					seguimiento.clear();
					for (int i=(listaComentarios.size()-1);i>-1;i--){

						seguimiento.put(listaComentarios.get(i).getIdComentario(), listaComentarios.get(i));
					}
					//borramos los antiguos y escribimos los nuevos
					bd.delComentarios(sala.getIdSala());
					bd.addComentarios(listaComentarios, sala.getIdSala()); 
				}

			}catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return result;
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected void onPostExecute(Integer result) {
			try{
				// result is the size of the response, so a null or empty response leaves the shown
				// list untouched while the spinner is still hidden.
				if (result>0){
					// The adapter gets its own copy, not the object stored in listaComentarios
					// that later tasks replace.
					ArrayList<Comentario>l= new ArrayList<Comentario>();
					l.addAll(listaComentarios);
					actualizarLista(l);
				}
			}catch(Exception ex){
				ex.printStackTrace();
				Crashlytics.logException(ex);
			}
			progreso.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {

			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}

		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}


	}	

	//Carga de los comentarios cacheados
	private class cargaComentariosCache extends AsyncTask<Void,Void,Integer>{

		/**
		 * True only for the first load from onActivityCreated; it chooses which server task
		 * follows.
		 */
		private boolean cargaInicial=false;


		public cargaComentariosCache(boolean inicio){
			this.cargaInicial=inicio;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			Integer result=0;
			try{
				// Runs in the background, then rebuilds seguimiento from the cached rows so the
				// later server merge skips ids that are already cached.
				listaComentarios=bd.getComentarios(sala.getIdSala());
				seguimiento.clear();
				for (int i=0;i<listaComentarios.size();i++){

					seguimiento.put(listaComentarios.get(i).getIdComentario(), listaComentarios.get(i));
				}				
			}catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return result;
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected void onPostExecute(Integer result) {
			try{
				// The cached comments are shown before any server call, so the list fills even
				// without a network.
				ArrayList<Comentario>l= new ArrayList<Comentario>();
				l.addAll(listaComentarios);
				actualizarLista(l);
				//si no es el inicio, se parte del comentario mas reciente
				int idUltimoComentario=0;
				// Index 0 holds the newest cached comment. It is only used as the starting id when
				// cargaInicial is false; otherwise the query starts from 0.
				if (listaComentarios.size()>0){
					if (!cargaInicial){
						idUltimoComentario=listaComentarios.get(0).getIdComentario();	
					}
				}
				if (cargaInicial){
					cargaInicialComentariosServidor tarea = new cargaInicialComentariosServidor(idUltimoComentario);
					tarea.execute();
				}else{
					cargaComentariosServidor tarea = new cargaComentariosServidor(idUltimoComentario);
					tarea.execute();
				}
			}catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}

		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}

		@Override
		protected void onPreExecute() {

		}

	}
	//**********Carga inicial de comentarios desde el servidor**********
	private class cargaInicialComentariosServidor extends AsyncTask<Void,Void,Integer>{
		/**
		 * Always 0 from cargaComentariosCache, because the initial load asks for the latest
		 * comments without a lower bound.
		 */
		private int idComentarioMax;
		private ArrayList<Comentario> comentarios= new ArrayList<Comentario>();

		public cargaInicialComentariosServidor(int idComentarioMax){
			this.idComentarioMax=idComentarioMax;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			Integer result=0;
			try{
				Salas salas = Salas.getSalas();            
				// The third argument is true only when the user is not invisible and the room is
				// available.
				comentarios=salas.consultarUltimosComentarios(idComentarioMax,sala.getIdSala(),!ApplicationState.usuario.esInvisible && sala.isEstaDisponible(),getActivity());
	
				// Any non-null response, even an empty one, replaces the list and the cache, and
				// result 1 refreshes the view; a null response leaves the cached comments on
				// screen.
				if (comentarios!=null){
					listaComentarios=comentarios;
					//guardamos en base de datos, borrando los antiguos
					bd.delComentarios(sala.getIdSala());
					bd.addComentarios(listaComentarios, sala.getIdSala()); 
					result=1;
				}

			}catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return result;
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected void onPostExecute(Integer result) {
			try{
				if (result>0){
					ArrayList<Comentario>l= new ArrayList<Comentario>();
					l.addAll(listaComentarios);
					actualizarLista(l);
				}	
			}catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			progreso.setVisibility(View.GONE);

		}

		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}

		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}



	}

	//**********Carga de nuevos comentarios**********
	private class cargaComentariosServidor extends AsyncTask<Void,Void,Integer>{
		/**
		 * Id of the newest comment already shown, or 0 when none are.
		 */
		private int idComentarioMax;
		private ArrayList<Comentario> comentarios= new ArrayList<Comentario>();

		public cargaComentariosServidor(int idComentarioMax){
			this.idComentarioMax=idComentarioMax;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			Integer result=0;
			try{
				Salas salas = Salas.getSalas();            
				comentarios=salas.consultarUltimosComentarios(idComentarioMax,sala.getIdSala(),!ApplicationState.usuario.esInvisible && sala.isEstaDisponible(),getActivity());
	
				if (comentarios!=null){
					// result counts everything the server returned, duplicates included, so the
					// view refreshes whenever the response is not empty.
					result=comentarios.size();
					if (comentarios.size()>0){
						
						// The merged list is built on a copy and swapped into listaComentarios
						// only when it is complete.
						ArrayList<Comentario> nuevaLista=new ArrayList<Comentario>(listaComentarios);
						// Walking the response backwards and inserting each entry at index 0 keeps
						// the response's own order at the head. Example: the list is [57,56] and
						// the response is [59,58,57]. Id 57 is skipped because it is tracked, 58
						// gives [58,57,56], and 59 gives [59,58,57,56].
						for (int i=(comentarios.size()-1);i>-1;i--){
							if (!seguimiento.containsKey(comentarios.get(i).getIdComentario())){
								nuevaLista.add(0, comentarios.get(i));
								seguimiento.put(comentarios.get(i).getIdComentario(), comentarios.get(i));
							}
						}						
						
						listaComentarios=nuevaLista;
						//guardamos en base de datos, borrando los antiguos
						bd.delComentarios(sala.getIdSala());
						bd.addComentarios(listaComentarios, sala.getIdSala());    
						
					}
				}

			}catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return result;
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected void onPostExecute(Integer result) {
			try{
				if (result>0){
					ArrayList<Comentario>l= new ArrayList<Comentario>();
					l.addAll(listaComentarios);
					actualizarLista(l);
				}	
			}catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			progreso.setVisibility(View.GONE);

		}

		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}

		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}



	}
	//**********Carga de comentarios antiguos**********
		private class cargaComentariosAntiguosServidor extends AsyncTask<Void,Void,Integer>{
			/**
			 * Id of the oldest listed comment, or 0 when the list was empty.
			 */
			private int idComentarioMin;
			private ArrayList<Comentario> comentarios= new ArrayList<Comentario>();

			public cargaComentariosAntiguosServidor(int idComentarioMin){
				this.idComentarioMin=idComentarioMin;
			}

			@Override
			protected Integer doInBackground(Void... arg0) {
				Integer result=0;
				try{
					Salas salas = Salas.getSalas();            
					comentarios=salas.consultarComentariosPaginaAnteriorOSig(false,idComentarioMin,sala.getIdSala(),sala.isEstaDisponible(),getActivity());
					if (comentarios.size()>0){
						// Older comments go at the tail so the list stays newest first; only the
						// in-memory list and seguimiento grow, and the database keeps what the
						// last server refresh stored.
						ArrayList<Comentario> nuevaLista=new ArrayList<Comentario>(listaComentarios);
						nuevaLista.addAll(comentarios);
						listaComentarios=nuevaLista;
						//guardamos en el seguimiento
						for (int i=0;i<comentarios.size();i++){
							seguimiento.put(comentarios.get(i).getIdComentario(), comentarios.get(i));
						}
					}	
				}catch(Exception e){
					e.printStackTrace();
					Crashlytics.logException(e);
				}
				return result;
			}

			@SuppressLint("DefaultLocale")
			@Override
			protected void onPostExecute(Integer result) {
				try{
					// The list is redrawn whatever the outcome, which also ends the pull-up
					// indicator through actualizarLista.
					ArrayList<Comentario>l= new ArrayList<Comentario>();
					l.addAll(listaComentarios);
					actualizarLista(l);
				}catch(Exception e){
					e.printStackTrace();
					Crashlytics.logException(e);
				}
				progreso.setVisibility(View.GONE);
			}

			@Override
			protected void onCancelled() {
				Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}

			@Override
			protected void onPreExecute() {
				progreso.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onProgressUpdate(Void... values) {

			}



		}
	public void actualizar(){

	}


	@Override
	public void onPause() {
		super.onPause();
		// uiHelper is created in onCreate; each lifecycle step is forwarded so the Facebook
		// session can follow the fragment.
		uiHelper.onPause();
	}


	@Override
	public void onResume() {
		this.actualizar();
		Session session = Session.getActiveSession();
		String imagen;
		String caption;
		// A story is published here only when the active session is open, conectadoFb is set, a
		// reauthorization is pending and the session reports OPENED_TOKEN_UPDATED.
		if (session != null &&
				session.isOpened() && conectadoFb && 
				pendingPublishReauthorization && 
				session.getState().equals(SessionState.OPENED_TOKEN_UPDATED)) {
			pendingPublishReauthorization = false;
			// The room photo is used as the image unless imagenComentario is something other than
			// "S/F", in which case the comment's own image path is used.
			imagen=ApplicationState.rutaURL+sala.getFotoSala();
			if (!imagenComentario.equals("S/F"))//caso de comentar con imagen
				imagen=ApplicationState.rutaURLComentarios+imagenComentario;
			caption="Estoy en la sala "+sala.getNombreSala();
			//sustituimos S/D por la descripcion de la sala
			comentario=comentario.replace("S/D", sala.getDescripcion());
			OperacionesFacebook.publishStory(PERMISSIONS,getActivity(),imagen,caption, comentario, fragment);
		}
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onDestroy() {
		// The inner try keeps one failing entry from stopping the rest. For example, if two
		// comments share a photo path, the second lookup finds the null stored for the first, and
		// its recycle throws and is skipped.
		try{
			//liberamos memoria de los comentarios
			for(int i=0;i<listaComentarios.size();i++){
				try{
					//comprobamos si existe la imagen en la cache para borrarla
					if (cache.containsKey(listaComentarios.get(i).getFotoComentario())){
						cache.get(listaComentarios.get(i).getFotoComentario()).recycle();
						cache.put(listaComentarios.get(i).getFotoComentario(), null);
					}
					if (cache.containsKey(listaComentarios.get(i).getFotoUsuario())){
						cache.get(listaComentarios.get(i).getFotoUsuario()).recycle();
						cache.put(listaComentarios.get(i).getFotoUsuario(), null);
					}
				}catch(Exception e2){

				}
			}
		}catch(Exception e){

		}

		// The static map is dropped after its bitmaps are recycled, so the adapter can no longer
		// reuse them.
		cache=null;
		Funciones f= Funciones.getFunciones(getActivity());
		f.unbindDrawables(getActivity().findViewById(R.id.layoutListadoComentariosFragment));

		super.onDestroy();
		uiHelper.onDestroy();
		Session.getActiveSession();
		try{
			Log.d("SPOTLINKER", "logout facebook");
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
		uiHelper.onDestroy();
		try{
			// The new-comment receiver is removed last; if it was never registered, the exception
			// is ignored.
			getActivity().unregisterReceiver(broadcastNuevoComentario);
		}catch(Exception e){

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper sees the result first so that Facebook login or publish responses reach the
		// session.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}		


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sala is rebuilt from the keys written in onSaveInstanceState, with fixed defaults for
		// the other constructor arguments; config is not saved, so onActivityCreated reloads it
		// for local rooms.
		if (savedInstanceState!=null){
			sala=new SrvPdaDatosSala("", savedInstanceState.getString("fotoSala"), 
					savedInstanceState.getString("descripcion"), "", null, null, 0, true, savedInstanceState.getInt("idsala"),
					savedInstanceState.getString("nombreSala"), false, 0, 0, 0, 0,
					savedInstanceState.getString("descripcion"));
			sala.setEstaDisponible(savedInstanceState.getBoolean("disponible"));
			origen=savedInstanceState.getInt("origen");
			remota=savedInstanceState.getBoolean("remota");
		}
		// The helper is given statusCallback, so session state changes are reported to it.
		uiHelper = new UiLifecycleHelper(getActivity(), statusCallback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate, and PENDING_PUBLISH_KEY is read back in
		// onCreateView.
		outState.putBoolean("disponible", sala.isEstaDisponible());
		outState.putInt("idsala", sala.getIdSala());
		outState.putString("nombreSala", sala.getNombreSala());
		outState.putString("descripcion", sala.getDescripcion());
		outState.putString("fotoSala", sala.getFotoSala());
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
		outState.putInt("origen", origen);
		outState.putBoolean("remota", remota);
		uiHelper.onSaveInstanceState(outState);
	}


	/**
	 * Set in onActivityCreated and null before it; used as the target fragment for publishing and
	 * for the new-comment activity.
	 */
	private Fragment fragment;

	/**
	 * comentario and imagenComentario are set by ConectarFbConToken and read by statusCallback and
	 * onResume when building the story.
	 */
	private String comentario;
	private String imagenComentario;

	/**
	 * Publishes a story with the stored comment fields whenever a reported session is open and
	 * conectadoFb is set; it also makes that session the active one.
	 */
	private Session.StatusCallback statusCallback = 
			new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session != null &&
					session.isOpened() && conectadoFb) {
				Session.setActiveSession(session);
				String imagen=ApplicationState.rutaURL+sala.getFotoSala();
				if (!imagenComentario.equals("S/F"))
					imagen=ApplicationState.rutaURLComentarios+imagenComentario;
				String caption="Estoy en la sala "+sala.getNombreSala();
				//sustituimos S/D por la descripcion de la sala
				comentario=comentario.replace("S/D", sala.getDescripcion());
				OperacionesFacebook.publishStory(PERMISSIONS,getActivity(),imagen,caption, comentario, fragment);
			}
		}
	};	

	/*
	 * Funcion que valida la session en facebook para la publicacion
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Opens a session from an existing token with its own callback, which publishes using the
	 * parameters rather than the fields. The description replacement goes into a local copy, so
	 * the arguments stay unchanged.
	 */
	public void ConectarFbConToken1(String token,final String imagenComentario,final String comentario) { 	

		conectadoFb=true;
		AccessToken accessToken = AccessToken.createFromExistingAccessToken(
				token, null, null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null);

		Session.openActiveSessionWithAccessToken(this.getActivity(), accessToken, 
				new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session != null &&
						session.isOpened() && conectadoFb) {
					Session.setActiveSession(session);
					String imagen=ApplicationState.rutaURL+sala.getFotoSala();
					if (!imagenComentario.equals("S/F"))//caso de comentar con imagen
						imagen=ApplicationState.rutaURLComentarios+imagenComentario;
					String caption="Estoy en la sala "+sala.getNombreSala();
					//sustituimos S/D por la descripcion de la sala
					String texto=comentario.replace("S/D", sala.getDescripcion());
					OperacionesFacebook.publishStory(PERMISSIONS,getActivity(),imagen,caption, texto, fragment);
				}
			}
		});
	}
	/**
	 * Stores the comment image and text in fields and opens the session without a callback;
	 * publishing then happens through statusCallback or the onResume check, which read those
	 * fields.
	 */
	public void ConectarFbConToken(final String token,final String imagenComentario,final String comentario) { 	
		conectadoFb=true;
		this.imagenComentario=imagenComentario;
		this.comentario=comentario;
		List<String> userPermissions = Arrays.asList("email", "user_location",
				"user_birthday");
		AccessToken accessToken = AccessToken.createFromExistingAccessToken(
				token, null, null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, 
				userPermissions);

		Session.openActiveSessionWithAccessToken(this.getActivity(), accessToken, 
				null);
	}

	/**
	 * Returns false at the first element of subset missing from superset, otherwise true. For
	 * example, ["a","b"] against ["a","b","c"] gives true, and an empty subset always gives true.
	 */
	public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}




}
