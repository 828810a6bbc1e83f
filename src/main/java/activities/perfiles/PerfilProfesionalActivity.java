/*
 * Shows and edits a ten-field professional profile as a list. It loads the profile from a local
 * database and then from the server, can fill blank fields from a LinkedIn person, and saves the
 * result to both. onCreate seeds the shared datosPerfil array from intent extras, builds the list
 * through actualizarLista, and starts two load tasks that overwrite the array and refresh the
 * list. The save button's label doubles as the edit-mode flag, and leaving by back or up while
 * editing asks for confirmation. While a LinkedinFragment sits in its auxiliary container, back
 * and up go to that fragment instead of closing the screen.
 */
package activities.perfiles;

import activities.inicial.PerfilActivoInterface;

import adapters.AdapterListaPerfilProfesional;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.PerfilProfesional;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.code.linkedinapi.schema.Company;
import com.google.code.linkedinapi.schema.Education;
import com.google.code.linkedinapi.schema.Educations;
import com.google.code.linkedinapi.schema.Location;
import com.google.code.linkedinapi.schema.MemberUrl;
import com.google.code.linkedinapi.schema.MemberUrlResources;
import com.google.code.linkedinapi.schema.Person;
import com.google.code.linkedinapi.schema.Position;
import com.google.code.linkedinapi.schema.ThreeCurrentPositions;
import com.google.code.linkedinapi.schema.ThreePastPositions;

import fragments.redes.LinkedinFragment;

import java.util.List;

import aldeZo.Usuarios;

import twitter4j.User;

import util.Funciones;
import util.TypefaceSpan;

/**
 * Of the interface callbacks, this screen acts only on setUsuarioLinkedin and salir; setImagen and
 * setUsuarioTw have empty bodies here.
 */
public class PerfilProfesionalActivity extends SherlockFragmentActivity implements PerfilActivoInterface{
	/**
	 * Values compared against the "tipo" extra. PERFIL shows the LinkedIn import button, and
	 * PERFILACTIVO centers the save button and hides btnCentro. Any other value, including the
	 * default 0, leaves the inflated layout unchanged.
	 */
	public static final int PERFIL=4, MENSAJES=1, PERFILACTIVO=3;
	
	private ListView listView;
	private ProgressBar progreso;
	
	private Bbdd bd;
	
	private String[] textoHintCamposPerfil;
	/**
	 * datosPerfil holds one value per slot: 0 Twitter user, 1 LinkedIn link, 2 company, 3 sector,
	 * 4 current position, 5 studies, 6 past positions, 7 webs, 8 area, 9 free text. The adapter is
	 * built on this array, and both load tasks and setPerfil write into it.
	 */
	private String[] datosPerfil, datosPerfilLinkedin;
	
	/**
	 * Its label is the edit-state flag. editar means read-only, and guardarCambios means editing
	 * with unsaved changes; onOptionsItemSelected and onKeyDown compare against that text.
	 */
	private Button btnGuardar;
	private int tipo=0;
	/**
	 * Kept so the anonymous listeners and inner tasks can pass the activity where a Context or
	 * Activity is required.
	 */
	private Activity actividad;
	
	/**
	 * Set to true once either load task finds an existing profile. guardarPerfil then modifies
	 * that profile instead of creating a new one.
	 */
	private boolean tienePerfil=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_perfilprofesional);
		
		// Tablets may rotate freely, while phones are locked to portrait.
		boolean isTablet = getResources().getBoolean(R.bool.esTablet);
		if(isTablet){
			Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);	
		}else{
			Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		try{
			actividad=this;
			Funciones f=Funciones.getFunciones(this);
			f.setFonts(PerfilProfesionalActivity.this, findViewById(R.id.layoutPerfilProfesionalFragment));
			
			// Opened here so the load tasks started at the end of onCreate can read and write it.
			// onPause closes it and onResume reopens it.
			bd=new Bbdd(this);
			bd.abrir();
			
			// All ten slots start as empty strings, so the equals("") checks in setPerfil and
			// guardarPerfil never meet null when no extras arrive.
			datosPerfil=new String[10];
			datosPerfil[0]="";
			datosPerfil[1]="";
			datosPerfil[2]="";
			datosPerfil[3]="";
			datosPerfil[4]="";
			datosPerfil[5]="";
			datosPerfil[6]="";
			datosPerfil[7]="";
			datosPerfil[8]="";
			datosPerfil[9]="";
			
			Bundle extras = getIntent().getExtras();
			if(extras!=null){
				tipo=extras.getInt("tipo");
				try{
					// Slot 0 is never taken from the extras. Bundle.getString returns null for a
					// missing key, and the loop below turns those nulls back into empty strings.
					datosPerfil[1]=extras.getString("url");
					datosPerfil[2]=extras.getString("empresa");
					datosPerfil[4]=extras.getString("puestoActual");
					datosPerfil[3]=extras.getString("sector");
					datosPerfil[5]=extras.getString("estudios");
					datosPerfil[6]=extras.getString("puestoAnterior");
					datosPerfil[7]=extras.getString("web");
					datosPerfil[8]=extras.getString("area");
					datosPerfil[9]=extras.getString("textoLibre");
				}catch(Exception e){
					e.printStackTrace();
				}
				
				for(int i=1; i<10; i++){
					if(datosPerfil[i]==null) datosPerfil[i]="";
				}
			}
			
			// The window pans to keep the focused field visible instead of resizing the layout
			// when the keyboard opens.
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			
			ActionBar actionBar = (ActionBar) getSupportActionBar();
	    	SpannableString titulo = new SpannableString(getString(R.string.perfilProfesional));
	    	titulo.setSpan(new TypefaceSpan(this), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	actionBar.setTitle(titulo);
	    	actionBar.setDisplayOptions(com.actionbarsherlock.app.ActionBar.DISPLAY_HOME_AS_UP|com.actionbarsherlock.app.ActionBar.DISPLAY_SHOW_TITLE);
	    	
	    	progreso=(ProgressBar)findViewById(R.id.progressbar);
	    	
			listView= (ListView) findViewById(R.id.listaPerfil);
			btnGuardar=(Button) findViewById(R.id.btnGuardar);
			
			if(tipo==PerfilProfesionalActivity.PERFIL){
				((Button)findViewById(R.id.btnLinkedin)).setVisibility(View.VISIBLE);
			}else if(tipo==PerfilProfesionalActivity.PERFILACTIVO){
				// Adds CENTER_HORIZONTAL to the button's existing params and reassigns them so the
				// new rule takes effect.
				RelativeLayout.LayoutParams layoutparams=(RelativeLayout.LayoutParams) btnGuardar.getLayoutParams();
				layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				btnGuardar.setLayoutParams(layoutparams);
				
				((Button)findViewById(R.id.btnCentro)).setVisibility(View.GONE);
			}
			
			textoHintCamposPerfil = getResources().getStringArray(R.array.camposPerfilProfesional);
			
			// Rows start blocked from focus so their editors stay inert until the edit button
			// switches the list to FOCUS_AFTER_DESCENDANTS.
			listView.setItemsCanFocus(true);
			listView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
			
			// Builds the adapter now over the extras data, so the list shows something before
			// either load task finishes.
			actualizarLista();
			
			btnGuardar.setText(getString(R.string.editar));
			btnGuardar.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The first press enters edit mode. The second press restores read-only mode
					// and saves whatever the adapter holds.
					if(btnGuardar.getText().equals(getString(R.string.editar))){
						listView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
						btnGuardar.setText(getString(R.string.guardarCambios));
					}else{
						btnGuardar.setText(getString(R.string.editar));
						listView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
					
						// The task pulls the current values from this adapter through getDatos and
						// replaces datosPerfil with them.
						guardarPerfil tarea = new guardarPerfil((AdapterListaPerfilProfesional)listView.getAdapter());
						tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			});
			
			Button btnLinkedin=(Button) findViewById(R.id.btnLinkedin);
			btnLinkedin.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Log.d("SPOTLINKER", "anadiendo fragmento linkedin");
					// The fragment goes into the linkedinAuxFragment container. Back and up look
					// in that container to decide whether to close the fragment or the whole
					// screen.
					LinkedinFragment ff = new LinkedinFragment(LinkedinFragment.PERFIL);
					FragmentTransaction transaction =getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.linkedinAuxFragment, ff);
					transaction.show(ff);
					
					ActionBar actionBar = (ActionBar) getSupportActionBar();
			    	SpannableString titulo = new SpannableString(getString(R.string.importarLinkedin));
			    	titulo.setSpan(new TypefaceSpan(actividad), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					actionBar.setTitle(titulo);
					actionBar.setDisplayOptions(com.actionbarsherlock.app.ActionBar.DISPLAY_HOME_AS_UP|com.actionbarsherlock.app.ActionBar.DISPLAY_SHOW_TITLE);
					
					transaction.commit();
				}
			});
			
			// Both loads run on the serial executor, so the local load finishes before the server
			// load starts, and each one refreshes the list when it finishes.
			cargaPerfilBd tarea = new cargaPerfilBd();
			tarea.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			cargaPerfil tarea2 = new cargaPerfil(); 
			tarea2.execute();
		}catch(Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Merges a LinkedIn person into datosPerfil, filling only slots that are still empty, so
	 * values already loaded or typed take priority. Slot 0 is never touched. A null person only
	 * refreshes the list.
	 */
	public void setPerfil(Person perfilLinkedin){
		try{
			if(perfilLinkedin!=null){
				if(datosPerfil[1].equals("")){
					String url=perfilLinkedin.getPublicProfileUrl();
					if(url!=null) datosPerfil[1]=url.replace("http://www.", "");
				}
				
				List<Position> positions=null;
				
				ThreeCurrentPositions threeCurrentPositions = perfilLinkedin.getThreeCurrentPositions();
				if(threeCurrentPositions!=null) positions=threeCurrentPositions.getPositionList();

				// Only the first current position is used. Its company name fills slot 2 and its
				// title fills slot 4, each checked separately.
				if(positions!=null && positions.size()>0){
					Position p=positions.get(0);
					if(p!=null){
						Company c=p.getCompany();
						
						if(datosPerfil[2].equals("") && (c!=null && c.getName()!=null)) datosPerfil[2]= c.getName();
						
						if(datosPerfil[4].equals("") && p.getTitle()!=null) datosPerfil[4]= p.getTitle();
					}
				}
				
				if(datosPerfil[3].equals("") && perfilLinkedin.getIndustry()!=null) datosPerfil[3]=perfilLinkedin.getIndustry();
				
				if(datosPerfil[5].equals("")){
					List<Education> ledu=null;
					Educations educations = perfilLinkedin.getEducations();
					if(educations!=null) ledu=educations.getEducationList();
					
					if(ledu!=null && ledu.size()>0){
						// The last education entry is used. For example, school X with degree Y
						// gives "X | Y"; a degree with no school name gives " | Y".
						Education e=ledu.get(ledu.size()-1);
						if(e!=null){
							if(e.getSchoolName() !=null) datosPerfil[5]=e.getSchoolName();
							if(e.getDegree()!=null) datosPerfil[5]+=" | "+e.getDegree();
						}
					}
				}
				
				if(datosPerfil[6].equals("")){
					List<Position> llastPost=null;
					ThreePastPositions threePastPositions = perfilLinkedin.getThreePastPositions();
					if(threePastPositions!=null) llastPost=threePastPositions.getPositionList();
					if(llastPost!=null && llastPost.size()>0 ){
						Position p=llastPost.get(0);
						
						// Slot 6 is filled only when the first past position has both a title and
						// a company name. The two are formatted through the puestoEnEmpresa string
						// resource.
						if(p!=null && p.getTitle()!=null && p.getCompany()!=null && p.getCompany().getName()!=null) datosPerfil[6]=String.valueOf(getString(R.string.puestoEnEmpresa, p.getTitle(), p.getCompany().getName()));
					}
				}
				
				if(datosPerfil[7].equals("")){
					List<MemberUrl> urls=null;
					
					MemberUrlResources memberUrlResources = perfilLinkedin.getMemberUrlResources();
					if(memberUrlResources!=null) urls=memberUrlResources.getMemberUrlList();
					if(urls!=null && urls.size()>0 && urls.get(0).getUrl()!=null){
						String r=urls.get(0).getUrl().replace("http://", "");
						datosPerfil[7]=r;
					}
				}
				
				if(datosPerfil[8].equals("")){
					Location l=perfilLinkedin.getLocation();
					if(l!=null && l.getName()!=null) datosPerfil[8]=l.getName();
				}
				
				if(datosPerfil[9].equals("") && perfilLinkedin.getHeadline()!=null) datosPerfil[9]=perfilLinkedin.getHeadline();
			}
			
			// The refresh runs on every call, even when the person was null.
			actualizarLista();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void setImagen(String url, Fragment f) {
	}
	//-------------------------------------------------------------------------------------
	// INTERFAZ PARA LINKEDIN
	//-------------------------------------------------------------------------------------
	@Override
	public void setUsuarioLinkedin(Person persona, LinkedinFragment linkedinFr) {
		try{
			// The import fragment is removed first. The merged data is then shown, and the screen
			// is put straight into edit mode, so imported values reach the server only when save
			// is pressed, and leaving asks for confirmation.
			salir(linkedinFr);
			
			setPerfil(persona);
			listView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
			btnGuardar.setText(getString(R.string.guardarCambios));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void setUsuarioTw(User u, String imagen, Fragment f) {
	}
	
	//-------------------------------------------------------------------------------------
	
	private class cargaPerfilBd extends AsyncTask<Void, Void, Integer>{
		private PerfilProfesional perfil;
		public cargaPerfilBd(){
		}
		/**
		 * Reads the locally stored profile on the background thread. If one exists, it overwrites
		 * all ten slots, including values that came from the extras.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			try{
				perfil=bd.getPerfilProfesional();
				
				if(perfil!=null){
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
					// Marks that a profile exists, so a later save modifies it instead of creating
					// it.
					tienePerfil=true;
				}
				
				if(datosPerfilLinkedin!=null){
					for (int i=0; i<datosPerfil.length; i++){
						if (datosPerfil[i].equals("") && !datosPerfilLinkedin[i].equals("")){
							datosPerfil[i] = datosPerfilLinkedin[i];
						}	
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return 0;
		}
		
		@Override
		protected void onPreExecute() {
		}
	
		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread after the background copy and pushes the new slot values into
			// the list.
			actualizarLista();
		}
	
		@Override
		protected void onCancelled() {
			// Shown only if the task is cancelled; nothing in this class cancels it.
			Toast toast=Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	private class cargaPerfil extends AsyncTask<Void, Void, Integer>{
		private PerfilProfesional perfil;
		public cargaPerfil(){
		}
	
		/**
		 * Fetches the profile from the server using the logged-in user's id and password, with 2
		 * passed as a fixed argument.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			Usuarios conexion=Usuarios.getUsuarios();
			perfil = conexion.consultarPerfilProfesionalInicial(ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, 2, actividad);
			
			if(perfil!=null){
				// The server profile is saved to the local table in the column order
				// addPerfilProfesional takes: Twitter user, free text, LinkedIn link, then slots 2
				// to 8.
				bd.addPerfilProfesional(perfil.usuarioTwitter, perfil.textoLibre, perfil.enlaceLinkedin, perfil.empresa, perfil.sector, perfil.puestoActual, perfil.estudios, perfil.puestosAnteriores, perfil.webs, perfil.zona);
				
				// parsearVacios runs after the local save, so the table receives the values as the
				// server sent them. Only the copies placed in datosPerfil pass through it.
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
				tienePerfil=true;
			}
			
			if(datosPerfilLinkedin!=null){
				for (int i=0; i<datosPerfil.length; i++){
					if (datosPerfil[i].equals("") && !datosPerfilLinkedin[i].equals("")){
						datosPerfil[i] = datosPerfilLinkedin[i];
					}
				}
			}
			
			return 0;
		}
		
		@Override
		protected void onPreExecute() {
			// The bar stays visible until onPostExecute. There the refresh is wrapped in a try, so
			// a failure still lets the bar be hidden.
			progreso.setVisibility(View.VISIBLE);
		}
	
		@Override
		protected void onPostExecute(Integer result) {
			try{
				actualizarLista();
			}catch(Exception e){
				e.printStackTrace();
			}
			progreso.setVisibility(View.GONE);
		}
	
		@Override
		protected void onCancelled() {
			Toast toast=Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * The first call creates the adapter with the hint strings, datosPerfil, the activity and the
	 * database. Every later call passes the current datosPerfil array to refill. Errors are only
	 * printed, so a failed refresh leaves the list as it was.
	 */
	private void actualizarLista(){
		try{
			if(listView.getAdapter()==null){
				AdapterListaPerfilProfesional eventLogAdapter = new AdapterListaPerfilProfesional(textoHintCamposPerfil, datosPerfil, actividad, bd);
				listView.setAdapter(eventLogAdapter);
				listView.invalidate();
			}else{ //SINO ACTUALIZAMOS
				((AdapterListaPerfilProfesional) listView.getAdapter()).refill(datosPerfil);
				listView.invalidate();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Replaces the array reference only. The list shows the new array after the next
	 * actualizarLista call.
	 */
	public void setDatosPerfil(String[] datosPerfil) {
		this.datosPerfil = datosPerfil;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean cons=false;
		
    	try{
			switch (item.getItemId()) {
			    // If the LinkedIn fragment is open, up is handed to it and the profile title is
			    // restored. Otherwise the screen closes, after a Yes/No confirmation when in edit
			    // mode.
			    case android.R.id.home:	
					Fragment f=getSupportFragmentManager().findFragmentById(R.id.linkedinAuxFragment);
					if(f!=null){
						LinkedinFragment linkedin=(LinkedinFragment) f;
						linkedin.myOnKeyDownBack();
						
				    	ActionBar actionBar = (ActionBar) getSupportActionBar();
				    	SpannableString titulo = new SpannableString(getString(R.string.perfilProfesional));
				    	titulo.setSpan(new TypefaceSpan(actividad), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    	actionBar.setTitle(titulo);
				    	actionBar.setDisplayOptions(com.actionbarsherlock.app.ActionBar.DISPLAY_HOME_AS_UP|com.actionbarsherlock.app.ActionBar.DISPLAY_SHOW_TITLE);
					}else{
						if(btnGuardar.getText().equals(getString(R.string.guardarCambios))){
							AlertDialog.Builder builder = new AlertDialog.Builder(actividad);
							// The dialog is not cancelable, so only Yes, which finishes the
							// activity, or No, which dismisses the dialog, can close it.
							builder.setMessage(getString(R.string.avisoSalidaPerfil))
							.setIcon(R.drawable.ic_notificacion_admin)
							.setCancelable(false)
							.setPositiveButton(getString(R.string.Si), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							})
							.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}else{
							// True is returned only on this direct finish. The fragment branch and
							// the dialog branch return false.
							cons=true;
							finish();
						}
					}
					break;
			    default:
		    	 cons=super.onOptionsItemSelected(item);
		    }
    	}catch(Exception e){
    		e.printStackTrace();
    		cons=super.onOptionsItemSelected(item);
    	}
    	
    	return cons;
	}
	
	private class guardarPerfil extends AsyncTask<Void, Void, Integer>{
		/**
		 * Adapter handed over by the save button. Its getDatos supplies the values that get saved.
		 */
		private AdapterListaPerfilProfesional  adapter;
		public guardarPerfil(AdapterListaPerfilProfesional pAdapter){
			adapter=pAdapter;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer cons = null;
			try{
				// datosPerfil is replaced by the adapter's array, so later refreshes show the
				// edited values.
				datosPerfil=adapter.getDatos();

				// Empty slots are sent as "S/D" instead of empty strings. datosPerfil itself keeps
				// the empty strings.
				String[] guardaPerfil = new String[datosPerfil.length];
				for(int i=0; i<datosPerfil.length; i++){
					if(datosPerfil[i].equals("")){
						guardaPerfil[i] = "S/D";
					}else{
						guardaPerfil[i] = datosPerfil[i];
					}	
				}
				
				if((guardaPerfil[1].indexOf("linkedin.com/")!=-1 || guardaPerfil[1].equals("S/D")) && guardaPerfil[1].indexOf("http")<0 && guardaPerfil[1].indexOf("www")<0){
					Usuarios conexion = Usuarios.getUsuarios();
					
					// The server calls take slots 2 to 8, then slot 1, slot 9 and slot 0, in that
					// order.
					if(tienePerfil){
						cons = conexion.modificarPerfilProfesional(ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, guardaPerfil[2], guardaPerfil[3], guardaPerfil[4], guardaPerfil[5], guardaPerfil[6], guardaPerfil[7], guardaPerfil[8], guardaPerfil[1], guardaPerfil[9], guardaPerfil[0], actividad);
					}else{
						cons = conexion.crearPerfilProfesional(ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, guardaPerfil[2], guardaPerfil[3], guardaPerfil[4], guardaPerfil[5], guardaPerfil[6], guardaPerfil[7], guardaPerfil[8], guardaPerfil[1], guardaPerfil[9], guardaPerfil[0], actividad);
					}
					
					// Only a result of 0 is stored locally, in the same column order cargaPerfil
					// uses.
					if(cons==0){
						bd.addPerfilProfesional(guardaPerfil[0], guardaPerfil[9], guardaPerfil[1], guardaPerfil[2], guardaPerfil[3], guardaPerfil[4], guardaPerfil[5], guardaPerfil[6], guardaPerfil[7], guardaPerfil[8]);
					}
				} else{
					cons=-1;
				}
			}catch (Exception e){
				e.printStackTrace();
				// Any exception during the save ends as -1, which shows the LinkedIn error toast.
				cons= -1;
			}
			
			return cons;
		}
		
		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
			try{
				// Replaces the ADJUST_PAN mode set in onCreate with a request to keep the keyboard
				// hidden while saving.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}catch(Exception e){}
		}
	
		@Override
		protected void onPostExecute(Integer result) {
			try{
				// -1 shows the errorLinkedin toast and keeps the screen open. Other negative
				// values show nothing, and zero or more finishes the activity. The button already
				// reads editar again, so retrying takes two presses.
				if(result<0){
					if(result==-1){
						Toast toast=Toast.makeText(getApplicationContext(), getString(R.string.errorLinkedin), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}else{
					finish();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			progreso.setVisibility(View.GONE);
		}
	
		@Override
		protected void onCancelled() {
			Toast toast=Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	protected void onPause() {
		// The database connection is held only between onResume and onPause. bd.activity is
		// pointed back at this screen before the database is reopened.
		bd.cerrar();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		bd.activity=this;
		bd.abrir();
		super.onResume();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean cons=false;
    	
    	// Back follows the same order as up: the LinkedIn fragment handles it first, then edit
    	// mode asks for confirmation, and only otherwise does the default back behavior run.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		try{
    			Fragment f=getSupportFragmentManager().findFragmentById(R.id.linkedinAuxFragment);
    			if(f!=null){
    				LinkedinFragment linkedin=(LinkedinFragment) f;
    				linkedin.myOnKeyDownBack();
    				
    		    	ActionBar actionBar = (ActionBar) getSupportActionBar();
    		    	SpannableString titulo = new SpannableString(getString(R.string.perfilProfesional));
    		    	titulo.setSpan(new TypefaceSpan(actividad), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		    	actionBar.setTitle(titulo);
    		    	actionBar.setDisplayOptions(com.actionbarsherlock.app.ActionBar.DISPLAY_HOME_AS_UP|com.actionbarsherlock.app.ActionBar.DISPLAY_SHOW_TITLE);
    			}else{
    				if(btnGuardar.getText().equals(getString(R.string.guardarCambios))){
    					AlertDialog.Builder builder = new AlertDialog.Builder(actividad);
    					builder.setMessage(getString(R.string.avisoSalidaPerfil))
    					.setIcon(R.drawable.ic_notificacion_admin)
    					.setCancelable(false)
    					.setPositiveButton(getString(R.string.Si), new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int id) {
    							finish();
    						}
    					})
    					.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int id) {
    							dialog.cancel();
    						}
    					});
    					AlertDialog alert = builder.create();
    					alert.show();
    				}else{
    					cons=super.onKeyDown(keyCode, event);
    				}
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    			cons=super.onKeyDown(keyCode, event);
    		}
    	}else{
    		cons=super.onKeyDown(keyCode, event);
    	}

    	return cons;
    }
	
	/**
	 * Removes the given fragment and restores the profile title. setUsuarioLinkedin calls it
	 * before merging the imported person.
	 */
	@Override
	public void salir(Fragment fr) {
		try{
			FragmentManager fm= getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			
			Log.d("SPOTLINKER", "borrando fragmento linkedin");
			transaction.remove(fr);

			ActionBar actionBar = (ActionBar) getSupportActionBar();
	    	SpannableString titulo = new SpannableString(getString(R.string.perfilProfesional));
	    	titulo.setSpan(new TypefaceSpan(actividad), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	actionBar.setTitle(titulo);
	    	actionBar.setDisplayOptions(com.actionbarsherlock.app.ActionBar.DISPLAY_HOME_AS_UP|com.actionbarsherlock.app.ActionBar.DISPLAY_SHOW_TITLE);
				
			transaction.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports the start and stop of this screen to Google Analytics through EasyTracker.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
