/*
 * Shows and edits a ten-field professional profile in a list, loading it first from the local
 * database and then from the server, and filling any gaps from a LinkedIn Person when one is
 * supplied. The shared datosPerfil array holds the fields by index: 0 Twitter user, 1 LinkedIn
 * link, 2 company, 3 sector, 4 current post, 5 studies, 6 past posts, 7 webs, 8 zone, 9 free text.
 * Every change to that array is followed by actualizarLista, which pushes it into the list
 * adapter. The save button checks the link field, creates or updates the profile on the server
 * depending on tienePerfil, stores it locally and removes the fragment.
 */
package fragments.perfiles;

import activities.inicial.PerfilActivoActivity;
import activities.menuLateral.BaseAppActivity;
import activities.menuLateral.BaseAppInterface;

import adapters.AdapterListaPerfilProfesional;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Enumerados;
import elbeTia.PerfilProfesional;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.google.code.linkedinapi.schema.Company;
import com.google.code.linkedinapi.schema.Education;
import com.google.code.linkedinapi.schema.Location;
import com.google.code.linkedinapi.schema.MemberUrl;
import com.google.code.linkedinapi.schema.Person;
import com.google.code.linkedinapi.schema.Position;

import fragments.redes.LinkedinFragment;

import java.util.List;

import aldeZo.Usuarios;

import util.Funciones;
import util.TypefaceSpan;

public class PerfilProfesionalFragment extends SherlockFragment {
	
	/**
	 * The host activity seen as BaseAppInterface; the server load task uses it to report the
	 * connection state on the UI thread.
	 */
	private BaseAppInterface interfaz2;
	/**
	 * Current field values by slot; onActivityCreated sets it to ten empty strings, so every slot
	 * starts as "" before either load task runs.
	 */
	private String[] datosPerfil;
	private String[] textoHintCamposPerfil;
	/**
	 * Values taken from a LinkedIn Person at construction; the load tasks read them only to fill
	 * slots that are still empty, never to overwrite them.
	 */
	private String[] datosPerfilLinkedin;
	private Bbdd bd;
	/**
	 * Held so the save task can pass this fragment to FragmentTransaction.remove when it closes
	 * the form.
	 */
	private PerfilProfesionalFragment f;
	private ListView listView;
	private ProgressBar progreso;
	/**
	 * Set once a profile comes from the database or the server; it decides between update and
	 * create on save, and between REGULAR and MALA connection state.
	 */
	private boolean tienePerfil = false;
	/**
	 * First past position from LinkedIn; its text for slot 6 is built later, in onActivityCreated,
	 * with a string resource.
	 */
	private Position puestoAnteriorLinkedin;
	
	public PerfilProfesionalFragment(){}
	
	public PerfilProfesionalFragment(Person perfilLinkedin){
		if (perfilLinkedin!=null){
			datosPerfilLinkedin = new String[]{"","","","","","","","","",""};
			String ln = perfilLinkedin.getPublicProfileUrl().replace("http://www.", "");
			datosPerfilLinkedin[1] = ln;				 
			// Only the first current position is used, for both company (slot 2) and title (slot
			// 4).
			List<Position> positions = perfilLinkedin.getThreeCurrentPositions().getPositionList();
			if (positions != null && positions.size() > 0) {
				Position p = positions.get(0);
				Company c = p.getCompany(); 
				datosPerfilLinkedin[2] = c.getName();				
				datosPerfilLinkedin[4] = p.getTitle();
			}
				
			datosPerfilLinkedin[3] = perfilLinkedin.getIndustry();
				
			List<Education> ledu = perfilLinkedin.getEducations().getEducationList();
			if (ledu != null && ledu.size() > 0) {
				// Takes the last education entry in the list, joined as "school | degree".
				Education e = ledu.get(ledu.size()-1);
				datosPerfilLinkedin[5] = e.getSchoolName() + " | " + e.getDegree();
			}
				
			List<Position> llastPost = perfilLinkedin.getThreePastPositions().getPositionList();
			if (llastPost != null && llastPost.size() > 0) {
				Position p = llastPost.get(0);					
				puestoAnteriorLinkedin = p;
			}
				
			List<MemberUrl> urls = perfilLinkedin.getMemberUrlResources().getMemberUrlList();
			if (urls != null && urls.size() > 0) {
				String r = urls.get(0).getUrl().replace("http://", "");
				datosPerfilLinkedin[7] = r;					
			}
				
			Location l = perfilLinkedin.getLocation();				
			datosPerfilLinkedin[8] = l.getName();
				
			datosPerfilLinkedin[9] = perfilLinkedin.getHeadline();				
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		return inflater.inflate(R.layout.fragment_perfilprofesional, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		// Setup order matters: bd must come from the host before the adapter and the tasks use it,
		// and datosPerfil and listView must exist before actualizarLista.
		try {
			f = this;
			Funciones func = Funciones.getFunciones(this.getActivity());
			func.setFonts(this.getActivity(), getView().findViewById(R.id.layoutPerfilProfesionalFragment));
		
			Activity a = this.getActivity();
			a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			
			Button btnGuardar = (Button)getView().findViewById(R.id.btnGuardar);
			
			// The host type decides where bd comes from and how the buttons look: BaseAppActivity
			// shows the LinkedIn import button, PerfilActivoActivity centers the save button and
			// hides btnCentro. Any other host leaves bd unset.
			if (a instanceof BaseAppActivity) {
				Button btnLinkedin = (Button)getView().findViewById(R.id.btnLinkedin);
				btnLinkedin.setVisibility(View.VISIBLE);
				this.bd = ((BaseAppActivity)this.getActivity()).bd;				
			}
			else if (a instanceof PerfilActivoActivity) {
				RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) btnGuardar.getLayoutParams();   
				layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);  
				btnGuardar.setLayoutParams(layoutparams);
				Button btnCentro = (Button)getView().findViewById(R.id.btnCentro);
				btnCentro.setVisibility(View.GONE);
				this.bd = ((PerfilActivoActivity)this.getActivity()).bd;
			}
			
			// The host must implement BaseAppInterface; if it does not, this cast throws and the
			// catch below ends setup.
			this.interfaz2 = (BaseAppInterface)this.getActivity();
			
			this.textoHintCamposPerfil = getResources().getStringArray(R.array.camposPerfilProfesional);
			// Completes LinkedIn slot 6 here as "title at company" text through the
			// puestoEnEmpresa resource.
			if (puestoAnteriorLinkedin != null)
				datosPerfilLinkedin[6] = String.valueOf(getString(R.string.puestoEnEmpresa, puestoAnteriorLinkedin.getTitle(), puestoAnteriorLinkedin.getCompany().getName()));
			this.datosPerfil = new String[]{"","","","","","","","","",""};
			this.listView = (ListView)getView().findViewById(R.id.listaPerfil);
			this.progreso = (ProgressBar)getView().findViewById(R.id.progressbar);
			this.listView.setItemsCanFocus(true);
						
			actualizarLista();
			
			btnGuardar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					guardarPerfil tarea = new guardarPerfil();
					// Save runs on the thread pool, so it does not wait behind the two load tasks
					// on the serial executor.
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		
				} 
			});        
			
			Button btnLinkedin = (Button)getView().findViewById(R.id.btnLinkedin);
			// Opens LinkedinFragment in PERFIL mode in the auxiliary container and retitles the
			// action bar in the app typeface; the cast expects the host to be a BaseAppActivity.
			btnLinkedin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					Log.d("SPOTLINKER","anadiendo fragmento linkedin");
					LinkedinFragment ff = new LinkedinFragment(LinkedinFragment.PERFIL);
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.replace(R.id.linkedinAuxFragment, ff);
					transaction.show(ff);        
					BaseAppActivity a = (BaseAppActivity)getActivity();
					ActionBar actionBar = a.getSupportActionBar();
					SpannableString titulo = new SpannableString(getString(R.string.importarLinkedin));                
					titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					actionBar.setTitle(titulo);
					actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
					transaction.commit();
				} 
			});   
			
			// Both load tasks run one after the other, database first, and write into the same
			// datosPerfil array. The database task does not touch the progress bar; the server
			// task shows it until it finishes.
			cargaPerfilBd tarea1 = new cargaPerfilBd();
			tarea1.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			
			cargaPerfil tarea2 = new cargaPerfil();
			tarea2.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Merges a LinkedIn person into the current fields and fills only slots that are still "", so
	 * values already loaded or typed are kept; afterwards it always refreshes the list. Slot 6 is
	 * built here directly with getString.
	 */
	public void setPerfil(Person perfilLinkedin){
		if (perfilLinkedin!=null){
			if (this.datosPerfil[1].equals("")){
				String ln = perfilLinkedin.getPublicProfileUrl().replace("http://www.", "");
				datosPerfil[1] = ln;
			}
				 
			List<Position> positions = perfilLinkedin.getThreeCurrentPositions().getPositionList();
			if (positions != null && positions.size() > 0) {
				Position p = positions.get(0);
				Company c = p.getCompany();
				if (datosPerfil[2].equals(""))
					datosPerfil[2] = c.getName();
				if (datosPerfil[4].equals(""))
					datosPerfil[4] = p.getTitle();
			}
				
			if (datosPerfil[3].equals(""))
				datosPerfil[3] = perfilLinkedin.getIndustry();
				
			if (datosPerfil[5].equals("")){
				List<Education> ledu = perfilLinkedin.getEducations().getEducationList();
				if (ledu != null && ledu.size() > 0) {
					Education e = ledu.get(ledu.size()-1);
					datosPerfil[5] = e.getSchoolName() + " | " + e.getDegree();
				}
			}
				
			if (datosPerfil[6].equals("")){
				List<Position> llastPost = perfilLinkedin.getThreePastPositions().getPositionList();
				if (llastPost != null && llastPost.size() > 0) {
					Position p = llastPost.get(0);					
					datosPerfil[6] = String.valueOf(getString(R.string.puestoEnEmpresa, p.getTitle(), p.getCompany().getName()));
				}
			}
				
			if (datosPerfil[7].equals("")){
				List<MemberUrl> urls = perfilLinkedin.getMemberUrlResources().getMemberUrlList();
				if (urls != null && urls.size() > 0) {
					String r = urls.get(0).getUrl().replace("http://", "");
					datosPerfil[7] = r;					
				}
			}
				
			if (datosPerfil[8].equals("")){
				Location l = perfilLinkedin.getLocation();				
				datosPerfil[8] = l.getName();
			}
				
			if (datosPerfil[9].equals(""))
				datosPerfil[9] = perfilLinkedin.getHeadline();				
		}
		
		actualizarLista();
	}
	
	/***
	 * Actualiza la lista
	 */
	private void actualizarLista() {
		try {
			if (listView.getAdapter() == null) {
				AdapterListaPerfilProfesional eventLogAdapter = new AdapterListaPerfilProfesional(this.textoHintCamposPerfil, this.datosPerfil, getActivity(), this.bd);						 	
				listView.setAdapter(eventLogAdapter);
				listView.invalidate();
			}
			else {
				((AdapterListaPerfilProfesional)listView.getAdapter()).refill(datosPerfil);
				listView.invalidate(); 
			}
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Only replaces the array; the list shows the change only after the next actualizarLista.
	 */
	public void setDatosPerfil(String[] datosPerfil) {
		this.datosPerfil = datosPerfil;
	}
	
	/**
	 * Removes this fragment the same way a successful save does.
	 */
	public void myOnKeyDownBack(){
		Log.d("SPOTLINKER","borrando fragmento perfil profesional");
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
    	transaction.remove(this);
    	transaction.commit();
	}
	
	/**
	 * Tarea asíncrona para cargar el perfil profesional desde la BD
	 */
	private class cargaPerfilBd extends AsyncTask<Void, Void, Integer> {
		
		private PerfilProfesional perfil;
		
		public cargaPerfilBd(){}
		
		@Override 
		protected Integer doInBackground(Void... params) {
			this.perfil = bd.getPerfilProfesional();
			if (perfil!=null){
				perfil.parsearVacios();
				datosPerfil[0] = perfil.usuarioTwitter;
				datosPerfil[1] = perfil.enlaceLinkedin;
				datosPerfil[2] = perfil.empresa;
				datosPerfil[3] = perfil.sector;
				datosPerfil[4] = perfil.puestoActual;
				datosPerfil[5] = perfil.estudios;
				datosPerfil[6] = perfil.puestosAnteriores;
				datosPerfil[7] = perfil.webs;
				datosPerfil[8] = perfil.zona;										
				datosPerfil[9] = perfil.textoLibre;
				tienePerfil = true;
			}
			
			// Merge rule: a LinkedIn value is used only when the slot is "" and the LinkedIn value
			// is non-null and non-empty. For example, slot 3 "" with LinkedIn industry "Software"
			// becomes "Software", while a stored "Banca" stays.
			if (datosPerfilLinkedin!=null){
				for (int i=0;i<datosPerfil.length;i++){
					if (datosPerfil[i].equals("") && datosPerfilLinkedin[i] != null && !datosPerfilLinkedin[i].equals("")) datosPerfil[i] = datosPerfilLinkedin[i];				
				}			
			}
			return 0;
		}
		
		@Override 
		protected void onProgressUpdate(Void... values) {} 
		
		@Override 
		protected void onPreExecute() {}
		
		@Override 
		protected void onPostExecute(Integer result) {	
			actualizarLista();
		}

		/**
		 * Cancellation only shows the opCancelada toast; the list is not refreshed.
		 */
		@Override 
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}
	
	/**
	 * Tarea asíncrona para cargar el perfil profesional desde el servidor
	 */
	private class cargaPerfil extends AsyncTask<Void, Void, Integer> {
		
		private PerfilProfesional perfil;
		
		public cargaPerfil(){}
		
		@Override 
		protected Integer doInBackground(Void... params) {
			Usuarios conexion = Usuarios.getUsuarios();
			this.perfil = conexion.consultarPerfilProfesionalInicial(ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, 2, getActivity());					
			// Connection state: BUENA when the server returns a profile; otherwise REGULAR if the
			// database task already found one, MALA if neither did. Because both loads share the
			// serial executor, tienePerfil already reflects the database read by this point.
			if (this.perfil!=null){									
				bd.addPerfilProfesional(this.perfil.usuarioTwitter,this.perfil.textoLibre,this.perfil.enlaceLinkedin,this.perfil.empresa,this.perfil.sector,this.perfil.puestoActual,this.perfil.estudios,this.perfil.puestosAnteriores,this.perfil.webs,this.perfil.zona);
				perfil.parsearVacios();
				datosPerfil[0] = perfil.usuarioTwitter;
				datosPerfil[1] = perfil.enlaceLinkedin;
				datosPerfil[2] = perfil.empresa;
				datosPerfil[3] = perfil.sector;
				datosPerfil[4] = perfil.puestoActual;
				datosPerfil[5] = perfil.estudios;
				datosPerfil[6] = perfil.puestosAnteriores;
				datosPerfil[7] = perfil.webs;
				datosPerfil[8] = perfil.zona;										
				datosPerfil[9] = perfil.textoLibre;
				tienePerfil = true;				
				((Activity)interfaz2).runOnUiThread(new Runnable() { public void run() { interfaz2.setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor); } });
			}
			else {
				((Activity)interfaz2).runOnUiThread(new Runnable() { 
					public void run() {
						if (tienePerfil) interfaz2.setEstadoConexion(Enumerados.TipoEstadoConexion.REGULAR.valor);
						else interfaz2.setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor); 
					}
				});
			}
			// LinkedIn fills any slot the server left empty, with the same rule as the database
			// task.
			if (datosPerfilLinkedin!=null){
				for (int i=0;i<datosPerfil.length;i++){
					if (datosPerfil[i].equals("") && datosPerfilLinkedin[i] != null && !datosPerfilLinkedin[i].equals("")) datosPerfil[i] = datosPerfilLinkedin[i];				
				}			
			}
			return 0;
		}
		
		@Override 
		protected void onProgressUpdate(Void... values) {} 
		
		@Override 
		protected void onPreExecute() {			
			// The bar stays visible until onPostExecute hides it, after the list has been
			// refreshed.
			progreso.setVisibility(View.VISIBLE);
		}
		
		@Override 
		protected void onPostExecute(Integer result) {	
			actualizarLista();
			progreso.setVisibility(View.GONE);
		}

		@Override 
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}
	
	/**
	 * Tarea asincrona para guardar los datos del formulario
	 */
	private class guardarPerfil extends AsyncTask<Void, Void, Integer> {
		
		public guardarPerfil(){}
		
		@Override 
		protected Integer doInBackground(Void... params) {
			Integer resultado;
			//comprobar datos
			String[] guardaPerfil = new String[datosPerfil.length];
			for (int i=0;i<datosPerfil.length;i++){
				if (datosPerfil[i] == null || datosPerfil[i].equals("")) guardaPerfil[i] = "S/D";
				else guardaPerfil[i] = datosPerfil[i];
			}
			
			if ((guardaPerfil[1].indexOf("linkedin.com/")!=-1 || guardaPerfil[1].equals("S/D")) && guardaPerfil[1].indexOf("http")<0 && guardaPerfil[1].indexOf("www")<0){				
				Usuarios conexion = Usuarios.getUsuarios();
				Integer result = 0;
				// The server arguments follow a different order from the slots: company through
				// zone (2 to 8), then link (1), free text (9) and Twitter user (0).
				if (tienePerfil)
					result = conexion.modificarPerfilProfesional(ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, guardaPerfil[2], guardaPerfil[3], guardaPerfil[4], guardaPerfil[5], guardaPerfil[6], guardaPerfil[7], guardaPerfil[8], guardaPerfil[1], guardaPerfil[9], guardaPerfil[0], getActivity());
				else
					result = conexion.crearPerfilProfesional(ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, guardaPerfil[2], guardaPerfil[3], guardaPerfil[4], guardaPerfil[5], guardaPerfil[6], guardaPerfil[7], guardaPerfil[8], guardaPerfil[1], guardaPerfil[9], guardaPerfil[0], getActivity());
				// Only result 0 updates the database, whose argument order is Twitter user, free
				// text, link, then slots 2 to 8.
				if (result == 0){
					bd.addPerfilProfesional(guardaPerfil[0], guardaPerfil[9], guardaPerfil[1], guardaPerfil[2], guardaPerfil[3], guardaPerfil[4], guardaPerfil[5], guardaPerfil[6], guardaPerfil[7], guardaPerfil[8]);	        											
				}
				resultado = result;
			}
			else resultado = -1;
			return resultado;
		}
		
		@Override 
		protected void onProgressUpdate(Void... values) {} 
		
		@Override 
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		
		@Override 
		protected void onPostExecute(Integer result) {
			// -1 (rejected link) shows the errorLinkedin toast; any other negative result leaves
			// the form open with no message; zero or positive results remove the fragment.
			if (result < 0){
				if (result == -1){
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errorLinkedin), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}				
			}
			else {
				/**Cerrar fragmento*/
				Log.d("SPOTLINKER","borrando fragmento perfil profesional");
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
	        	transaction.remove(f);
	        	transaction.commit();
			}
			
			// The bar is hidden on every path, including after the fragment removal has been
			// committed.
			progreso.setVisibility(View.GONE);
		}

		@Override 
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}	

}
