/*
 * Lists the device's phone contacts; tapping one runs invitar, which registers the invitation
 * through Agenda.invitarAUsuarioPorTelefono, using the host activity's Bbdd. When the reply
 * carries a link, the task shortens it and opens the SMS app with a prefilled message.
 * onActivityCreated takes bd from BaseAppActivity and sets up the action bar and the list, then
 * getNumberContacts loads datos and actualizarLista binds AdapterContactosSms. The options menu is
 * cleared, so this screen adds no menu items of its own.
 */
package fragments.redes;

import activities.menuLateral.BaseAppActivity;
import activities.perfiles.PerfilProfesionalPubActivity;
import activities.perfiles.PerfilPublicoPubActivity;

import adapters.AdapterContactosSms;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import bbdd.Bbdd;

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

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

import aldeZo.Agenda;
import aldeZo.Usuarios;

import util.TypefaceSpan;

public class InvitarSMSFragment extends SherlockFragment {
	/**
	 * Copied from the host BaseAppActivity in onActivityCreated and passed to each invitation
	 * call; it stays null until then.
	 */
	public Bbdd bd;
	private ListView listview;
	/**
	 * invitar reads this list by row position, which matches the list rows because the adapter is
	 * built from or refilled with this same list.
	 */
	private ArrayList<Contacto> datos;
	private ProgressBar progreso;
	/**
	 * Endpoint of a URL-shortening service; acortarUrl appends the long URL to it exactly as
	 * given, without encoding.
	 */
	private final String ACORTADORURL="http://tinyurl.com/api-create.php?url=";
	
	public InvitarSMSFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_invitar,container, false);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
        try {
        	// Assumes the host is a BaseAppActivity; if the cast fails, the catch below skips the
        	// rest of the setup.
        	bd=((BaseAppActivity)getActivity()).bd;
        	SherlockFragmentActivity s=(SherlockFragmentActivity)getActivity();
        	ActionBar toolbar = s.getSupportActionBar();
			SpannableString titulo=new SpannableString(getString(R.string.invitar)); 
			titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(),  
			        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			toolbar.setTitle(titulo);	
			toolbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_USE_LOGO|ActionBar.DISPLAY_SHOW_CUSTOM);
			toolbar.setLogo(R.drawable.ic_action_menu);
			
            listview = (ListView)getView().findViewById(R.id.lista);
            progreso=(ProgressBar)getView().findViewById(R.id.progressbar);
        	// A single tap starts the invitation for that row at once; there is no multi-select on
        	// this screen.
        	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int posicion, long id) {
					invitar tarea=new invitar(posicion);
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
        	getNumberContacts();	
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	
	private void getNumberContacts(){
		datos=new ArrayList<Contacto>();
		
	    ContentResolver  contentresolver = getActivity().getContentResolver();
	    // Reads rows of the generic Data table, keeping only phone-number rows whose number is not
	    // null, sorted by display name; a contact with several numbers appears once per number.
	    Cursor mCursor  = contentresolver.query(ContactsContract.Data.CONTENT_URI,
	        new String[] {ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME,
	        ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE}, ContactsContract.Data.MIMETYPE + "='"
	        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " IS NOT NULL", null,
	        ContactsContract.Data.DISPLAY_NAME + " ASC");
	  
	    // Get column index positions
	    int nameIndex = mCursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME);
	    int numberIndex = mCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
	    // With no rows, the cursor is closed and datos stays empty, yet actualizarLista still
	    // binds the empty list.
	    if(mCursor!=null && mCursor.moveToFirst()){
	        try{
	            do {
	            	// Get the values at the column indexes
	                String name = mCursor.getString(nameIndex); 
	                String number = mCursor.getString(numberIndex);
	                Contacto c=new Contacto(name,number);
	                datos.add(c);
	            } while(mCursor.moveToNext());
	        }finally{
	        	mCursor.close();
	        }
	        
	    }else if(mCursor!=null){
	    	mCursor.close();
	    }
	    actualizarLista();
	}
	
    
	  
	/**
	 * The first call creates the adapter; later calls keep it and refill it with the new datos.
	 */
	private void actualizarLista() {
      try {
		if(listview.getAdapter()==null){
			AdapterContactosSms eventLogAdapter = new AdapterContactosSms(getActivity(), datos); 		
			listview.setAdapter(eventLogAdapter);
			listview.invalidate();
		}else{
			((AdapterContactosSms)listview.getAdapter()).refill(datos);
		}
      }catch(Exception e){
    	e.printStackTrace();
      }
	}
    
	  
	  
	/**
	 * Sends a GET request and uses the response body as the short URL. Any ClientProtocolException
	 * or IOException, including the error BasicResponseHandler raises for a status of 300 or
	 * above, leaves the original url as the result.
	 */
	private String acortarUrl(String url) {
		 String  nuevaUrl=url;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpget = new HttpGet(ACORTADORURL+url);
			
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
		    nuevaUrl = httpclient.execute(httpget, responseHandler);
		
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			// Each call builds its own client, so its connection manager is shut down once the
			// request ends, whether or not it succeeded.
			httpclient.getConnectionManager().shutdown();
		}
		
		return nuevaUrl;
	}
	  
	 //enviamos sms
	 private void sendSMS(String phoneNumber,String message,String nombre){
		 // nombre and message fill the placeholders of the invitacionSMS string resource in that
		 // order.
		 String mensaje=getString(R.string.invitacionSMS,nombre,message);
		 // The smsto: URI targets the number, and sms_body prefills the text; the user still sends
		 // the message from the SMS app.
		 Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNumber));
		 smsIntent.putExtra("sms_body",mensaje);
		 startActivity(smsIntent);	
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
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// Clears the menu without inflating anything, so no items are shown while this fragment is
		// active.
		menu.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			return super.onOptionsItemSelected(item);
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
	            // Started from the activity, so the result goes to the activity's onActivityResult
	            // with request code 1.
	            getActivity().startActivityForResult(i, 1);
			}
		}
	}  
	  
	 /****************************************************************
	 *****************TAREA PARA INVITAR POR SMS AL USUARIO**********
	****************************************************************/
	private class invitar extends AsyncTask<Void, Void, Invitacion>{
		private int posicion=0;
		public invitar(int pos){
			posicion=pos;
		}
		@Override
		protected Invitacion doInBackground(Void... params) {
			Invitacion v=null;
			try {
				Agenda a=Agenda.getAgenda();
				// Spaces are stripped only from the number sent to the server; sendSMS below gets
				// the stored number unchanged.
				String telefono=datos.get(posicion).descripcion.replace(" ", "");
				v=a.invitarAUsuarioPorTelefono(telefono,datos.get(posicion).nombre,getActivity(),bd);
				
				if(v!=null){
					// The SMS is prepared only for code 0 with at least one entry; the descripcion
					// of the first entry is the link that gets shortened.
					if(v.codError==0 && v.listaUsuarios.size()>0){
						//enviamos sms
						
						String url=acortarUrl(v.listaUsuarios.get(0).descripcion);
						// This is called from doInBackground, so the SMS activity is started from
						// the background thread.
						sendSMS(datos.get(posicion).descripcion,url,datos.get(posicion).nombre);		
					}else if(v.codError==-132){
					}
					
				}
			} catch (Exception e){
				   e.printStackTrace();
			}
			// Returns null when the call threw or when the server returned nothing, and
			// onPostExecute then keeps the screen open.
			return v;
		}
		   
		@Override
		protected void onProgressUpdate(Void... values){
		}
	
		
		@Override
		protected void onPreExecute(){
			progreso.setVisibility(View.VISIBLE);
		}
	
		@Override
		protected void onPostExecute(Invitacion v) {		
			// Code 0 leaves the screen with a simulated back key even when the reply listed no
			// users and no SMS was opened.
			if(v!=null && v.codError==0){
				((BaseAppActivity) getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			// Hidden in every case, including a null reply.
			progreso.setVisibility(View.GONE);
		}
	  }  
	  
}
