/*
 * Lists the device's email contacts in a multi-choice list and, when the invite menu item is
 * chosen, sends the checked contacts to Agenda.invitarAUsuariosPorCorreo on a background task.
 * onActivityCreated sets up the action bar and the list, then getMailContacts reads the contacts
 * provider into datos and actualizarLista binds or refills the AdapterContactos. The invitar task
 * shows the progress bar, joins addresses and names into comma-separated strings, and on return
 * either offers a dialog of the users listed in the reply or leaves the screen with a simulated
 * back key. Tapping a dialog entry starts perfilVisible, which asks Usuarios for the profile type
 * and opens the matching public or professional profile activity. mailMenu is a static helper that
 * opens a chooser for sending an HTML email to BCC recipients.
 */
package fragments.redes;

import activities.menuLateral.BaseAppActivity;
import activities.perfiles.PerfilProfesionalPubActivity;
import activities.perfiles.PerfilPublicoPubActivity;

import adapters.AdapterContactos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import elbeTia.Contacto;
import elbeTia.Enumerados;
import elbeTia.Invitacion;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import aldeZo.Agenda;
import aldeZo.Usuarios;

import util.TypefaceSpan;

public class InvitarMailFragment extends SherlockFragment {
	private ListView listview;
	/**
	 * Rebuilt from scratch by each getMailContacts call and handed to the adapter, either through
	 * its constructor or through refill.
	 */
	private ArrayList<Contacto> datos;
	/**
	 * Each instance holds the bar of its own view, found in onActivityCreated; both tasks show
	 * and hide it through this field.
	 */
	private ProgressBar progreso;
	
	
	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them after a
	 * configuration change or a process restart.
	 */
	public InvitarMailFragment() {
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View v = inflater.inflate(R.layout.fragment_invitar,container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
        try {
        	// Assumes the host is a SherlockFragmentActivity; any exception here or below is
        	// caught at the end of the method, and the remaining setup steps are skipped.
        	SherlockFragmentActivity s=(SherlockFragmentActivity)getActivity();
        	ActionBar toolbar = s.getSupportActionBar();
			SpannableString titulo=new SpannableString(getString(R.string.invitar)); 
			// The span runs from 0 to the full title length, so every character gets the custom
			// typeface.
			titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(),  
			        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			toolbar.setTitle(titulo);	
			toolbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_USE_LOGO|ActionBar.DISPLAY_SHOW_CUSTOM);
			toolbar.setLogo(R.drawable.ic_action_menu);
			

            // Views are looked up here rather than in onCreateView because getView() only returns
            // the inflated layout once onCreateView has returned.
            listview = (ListView)getView().findViewById(R.id.lista);
            progreso=(ProgressBar)getView().findViewById(R.id.progressbar);
    		// Checked state is kept by the adapter: each tap flips the row at that position, and
    		// onOptionsItemSelected later reads the selection with getCheckedItems.
    		listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int posicion, long id) {
					((AdapterContactos)listview.getAdapter()).toggleChecked(posicion);
				}
			});
        	// The contacts query runs on the main thread, and the list is populated before this
        	// method returns.
        	getMailContacts();
       
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	

	private void actualizarLista() {
        try {
		// The first call creates the adapter; later calls reuse it and only swap in the new datos
		// list through refill.
		if(listview.getAdapter()==null){
			AdapterContactos eventLogAdapter = new AdapterContactos(getActivity(), datos); 		
			listview.setAdapter(eventLogAdapter);
			listview.invalidate();
		}else{
			((AdapterContactos)listview.getAdapter()).refill(datos);
		}
        }catch(Exception e){
        	e.printStackTrace();
        }
	}

	
	private void getMailContacts(){
		datos=new ArrayList<Contacto>();
	   // Queries email data rows, one row per address, so a contact with two addresses produces
	   // two Contacto entries.
	   Uri uri =  ContactsContract.CommonDataKinds.Email.CONTENT_URI;
       String[] projection = new String[] {
    		ContactsContract.CommonDataKinds.Email._ID,
    		ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.DATA,
            };
       
       String[] selectionArgs = null;
       // COLLATE LOCALIZED sorts the names according to the device locale's rules, not by raw byte
       // order.
       String sortOrder = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME+ " COLLATE LOCALIZED ASC";

       Cursor c= getActivity().getContentResolver().query(uri, projection, null, selectionArgs, sortOrder);
       
       int nameIndex = c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
       int idDataIndex = c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA);
      
       // When the query returns no rows, moveToFirst is false: the cursor is closed, datos stays
       // empty and the list ends up showing nothing.
       if(c!=null && c.moveToFirst()){
           try{
               do {
                   String name = c.getString(nameIndex); 
                   String iddata = c.getString(idDataIndex);
                  
                   Contacto cont=new Contacto(name,iddata);
                   datos.add(cont);
               } while(c.moveToNext());
           }finally{
           	c.close();
           }
       }else if(c!=null){
           c.close();
       }
		// Runs in both branches, so an empty result still binds an empty adapter.
		actualizarLista();
	}
	
    
   /**
    * items and alias are parallel arrays: the label at index pos of the dialog belongs to
    * alias[pos].
    */
   private void menuSelecccion(String[] items,final String[] alias){
      	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      	builder.setTitle(getString(R.string.usuariosYaEnSpotlinker));
      	builder.setItems(items, new DialogInterface.OnClickListener() {
      	    public void onClick(DialogInterface dialog, int pos) {
      	        //VER PERFIL SEGUN TIPO
      	    	perfilVisible tarea=new perfilVisible(alias[pos]);
    			// The thread-pool executor lets the lookup run alongside other tasks instead of
    			// waiting in the default serial queue.
    			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

      	    }
      	});

      	builder.show();
      
   }
	  
	
 
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu would never be invoked for this fragment.
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 	// Clearing first removes items placed there by the activity or by other fragments, so
		 	// only menu_invitar's items remain.
		 	menu.clear();
			inflater.inflate(R.menu.menu_invitar,menu);
			super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// With no adapter bound (for example when setup failed), every item goes straight to the
		// superclass.
		if(listview.getAdapter()!=null){
			ArrayList<Contacto> selecionados=((AdapterContactos)listview.getAdapter()).getCheckedItems();
			// With nothing checked, any menu item, including home, shows the toast and then falls
			// through to the superclass.
			if(selecionados.size()>0){				
				switch (item.getItemId()) {
				case R.id.itemInvitar:
					invitar tarea=new invitar(selecionados);
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					return true;

				default:
					return super.onOptionsItemSelected(item);
				}
			}else{
				// Creamos la notificacion
				Toast toast=Toast.makeText(getActivity(), getString(R.string.selectUsuario), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();			
			}
			
		}

		return super.onOptionsItemSelected(item);
	}

    
    /**
     * Static so that other screens can call it with their own Activity; it does not touch the
     * fragment's state.
     */
    public static void mailMenu(String body,String[] mail,Activity a){
    	Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		// EXTRA_BCC takes a String array, so each recipient is hidden from the others.
		i.putExtra(android.content.Intent.EXTRA_BCC, mail);
		i.putExtra(Intent.EXTRA_SUBJECT,a.getString(R.string.asuntoMailInvitar));
		// setType replaces the earlier value, so the intent goes out with type text/html.
		i.setType("text/html");
		// Html.fromHtml turns the markup in body into styled Spanned text.
		i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

		try {
		    a.startActivity(Intent.createChooser(i,a.getString(R.string.enviarMail)));
		} catch (android.content.ActivityNotFoundException ex) {
		    // Reached when no installed app can take the chooser intent.
		    Toast.makeText(a, a.getString(R.string.noHayCuentaMail),Toast.LENGTH_LONG).show();
		}

    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
	
    
    /****************************************************************
	   *****************TAREA PARA INVITAR POR MAIL AL USUARIO**********
	****************************************************************/
	private class invitar extends AsyncTask<Void, Void, Integer>{
		/**
		 * correos and alias are filled only when the reply meets the condition in doInBackground;
		 * onPostExecute treats a null alias as "no dialog".
		 */
		private String[] correos = null;
		private String[] alias = null;
		private Invitacion v=null;
		private ArrayList<Contacto> selecionados;
		
		public invitar(ArrayList<Contacto> selec){
			selecionados=selec;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				String correosOTelf="";
				String nombres="";
				// Each entry except the last is followed by a comma. For example, two contacts
				// with addresses a@x and b@y give "a@x,b@y", and their names are joined the same
				// way.
				for(int i=0;i<selecionados.size();i++){
					if(i!=selecionados.size()-1){
						correosOTelf+=selecionados.get(i).descripcion+",";
						nombres+=selecionados.get(i).nombre+",";
					}else{
						correosOTelf+=selecionados.get(i).descripcion;
						nombres+=selecionados.get(i).nombre;
					}
				}
				
				Agenda a=Agenda.getAgenda();
				v=a.invitarAUsuariosPorCorreo(correosOTelf,nombres,getActivity());
				
				// A dialog is built when the reply has code -132, or code 0 with at least one user
				// counted; every other reply leaves correos and alias null.
				if(v!=null && (
					v.codError==-132 ||
					(v.codError==0 && v.numUsuariosEnSpotlinker>0)
				)){
					correos=new String[v.listaUsuarios.size()];
					alias=new String[v.listaUsuarios.size()];
					for(int i=0;i<v.listaUsuarios.size();i++){
						correos[i]=v.listaUsuarios.get(i).descripcion;
						alias[i]=v.listaUsuarios.get(i).nombre;
					}	
				}
				
			} catch (Exception e){
				   e.printStackTrace();
			}
			// The result is always 0 and is never read; the outcome travels to onPostExecute
			// through the fields v, correos and alias.
			return 0;
		}
		   
		@Override
		protected void onProgressUpdate(Void... values){
		}
	
		
		@Override
		protected void onPreExecute(){
			// Runs on the UI thread before doInBackground starts.
			progreso.setVisibility(View.VISIBLE);
		}
	
		@Override
		protected void onPostExecute(Integer result) {		
			try{
				 // Invitees already in the app are listed (a tap opens the profile); otherwise any
				 // non-null reply leaves the screen by simulating a back key on the host activity.
				 if(alias!=null){
					 menuSelecccion(correos,alias);
				 }else if(v!=null){
					 ((BaseAppActivity) getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
				 }	
			}catch(Exception e){
				e.printStackTrace();
			}
			// Runs after the try/catch, so the bar is hidden whichever branch was taken, and also
			// when it threw.
			progreso.setVisibility(View.GONE);
		}
	  }  
	  
	  
	/*************************************************************
	 *****************TAREA PARA VER EL TIPO DE PERFIL**********
	**************************************************************/
	private class perfilVisible extends AsyncTask<Void, Void, Integer>{
		private boolean estaEnAgenda=false;
		private String aliasOtroUsuario="";

		public perfilVisible(String alias){
			aliasOtroUsuario=alias;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// Stays 0 if the lookup throws; 0 is then compared with the two profile types like any
			// other result.
			int tipoPerfil=0;
			try {
				Usuarios u=Usuarios.getUsuarios();
				tipoPerfil=u.consultarPerfilVisible(aliasOtroUsuario,ApplicationState.usuario.idUsuario,getActivity());
				// estaEnAgenda is false both before and after the call, so the profile screen
				// always receives false.
				estaEnAgenda=false;
			} catch (Exception e){
				   e.printStackTrace();
				   Crashlytics.logException(e);
			}
			return tipoPerfil;
		}
		   
		@Override
		protected void onPostExecute(Integer tipoPerfil){
			Intent i=null;
			// Any value other than the two profile types leaves i null, and nothing is opened.
			if(tipoPerfil==Enumerados.TipoPerfil.PUBLICO.valor){
				i = new Intent(getActivity(),PerfilPublicoPubActivity.class);
				  
			}else if(tipoPerfil==Enumerados.TipoPerfil.PROFESIONAL.valor){
				i = new Intent(getActivity(),PerfilProfesionalPubActivity.class);
			}
			
			if(i!=null){
				i.putExtra("alias", aliasOtroUsuario);
				i.putExtra("nombre", "");
				i.putExtra("foto", "S/F");
				i.putExtra("idSala", 0);
				i.putExtra("estaEnAgenda",estaEnAgenda);
				i.putExtra("obligatorio",false);
	            // Started from the activity, so the result arrives in the activity's
	            // onActivityResult with request code 1, not in this fragment's.
	            getActivity().startActivityForResult(i, 1);
			}
		}
	}  
	  
}
