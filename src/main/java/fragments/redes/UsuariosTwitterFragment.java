/*
 * Shows Twitter users who have posted geotagged tweets near the device, and lets the user open a
 * profile, invite a user or follow one from a stored Twitter account. The position comes from the
 * shared location service. When that service cannot enable updates, it comes from the platform GPS
 * and network providers. onActivityCreated sets up the action bar and list, reads a one-off
 * location, registers a broadcast receiver and, if the user has Twitter, starts cargarUsuariosTw.
 * That task fills lUsuarios through tw.geoTweet, and actualizarLista pushes the result into the
 * adapter. Position, list and client are static, so they are shared by every instance of the
 * fragment. Each location source restarts the load on the first fix after the fragment opened
 * without a position.
 */
package fragments.redes;

import activities.inicial.AbrirWebActivity;
import activities.menuLateral.BaseAppActivity;
import activities.menuLateral.BaseAppInterface;
import activities.redes.InvitarActivity;

import adapters.AdapterListaUsuariosTw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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

import elbeTia.CuentaSocial;
import elbeTia.Enumerados;
import elbeTia.GeoTweet;
import elbeTia.Variables;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import util.Funciones;
import util.LocationGoogleServices;
import util.OperacionesTwitter;
import util.TypefaceSpan;

public class UsuariosTwitterFragment extends SherlockFragment {
	
	private ProgressBar progreso;
	private ListView listView;
	/**
	 * Created in onActivityCreated only when the user has Twitter. The load task reaches it only
	 * through paths that check the same flag.
	 */
	private static OperacionesTwitter tw;
	/**
	 * Replaced as a whole by each load. Item taps, invites and follows index into it by row
	 * position, so those positions match only while the adapter shows this same list.
	 */
	private static ArrayList<GeoTweet> lUsuarios = new ArrayList<GeoTweet>();
	private Bbdd bd;
	/**
	 * Bitmap cache keyed by "@" plus the user name, handed to the adapter. onCreateView replaces
	 * it, and onDestroy recycles its entries and sets it to null.
	 */
	public static HashMap<String,Bitmap> cache = new HashMap<String,Bitmap>();
	/**
	 * 0.0 means no position yet; the load task makes no query while either coordinate is exactly
	 * 0.0, and the first fix that arrives later starts the load again.
	 */
	private static double latitud = (double)0.0;
	private static double longitud= (double)0.0;
	private BaseAppInterface interfaz;
	/**
	 * Set only when onResume falls back to the platform providers. When it is non-null,
	 * locationListener is registered with both GPS and network.
	 */
	private static LocationManager gps=null;
	private Location location=null;
	
	
	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Checked before the coordinates are overwritten, so it tells whether this is the
			// first fix.
			boolean sinPosicion = latitud== (double)0.0 || longitud== (double)0.0;
			latitud = location.getLatitude();
			longitud = location.getLongitude();
			// The first fix after opening without a position loads the list that could not be
			// queried then.
			if(sinPosicion && ApplicationState.usuario.tieneTw){
				cargarUsuariosTw tarea = new cargarUsuariosTw();
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	
	
	
	
	/**
	 * Handles Variables.NEW_UPDATE broadcasts carrying a Location in the "location" extra. It
	 * follows the same first-fix rule as locationListener.
	 */
	protected BroadcastReceiver updateLocation = new BroadcastReceiver(){
	    @Override
	    public void onReceive(Context c, Intent i) {
	        Bundle datos = i.getExtras();
	        if(i.hasExtra("location")) {
	            Location loc = (Location)datos.get("location");
	            if(loc!=null){
	            	boolean sinPosicion = latitud== (double)0.0 || longitud== (double)0.0;
	            	latitud=loc.getLatitude();
	            	longitud=loc.getLongitude();
	            	Log.i("SPOTLINKER","localizacion de actualizacion geotweet:("+loc.getLatitude()+","+loc.getLongitude()+")");
	            	// The first fix after opening without a position loads the list that could not be
	            	// queried then.
	            	if(sinPosicion && ApplicationState.usuario.tieneTw){
	            		cargarUsuariosTw tarea = new cargarUsuariosTw();
	            		tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	            	}
	            }else
	            {	
	            	Log.i("SPOTLINKER","esperando localizacion");
	            }
	        }
	    }

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) { 
		
		
		// A fresh map is needed here because onDestroy leaves the static field null.
		cache = new HashMap<String,Bitmap>();
		
        View view = inflater.inflate(R.layout.fragment_usuarios_twitter,container, false);
        Funciones f = Funciones.getFunciones(getActivity());
        f.setFonts(getActivity(), view);
        
        return view;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		try {
		// The host activity must be a BaseAppActivity, a BaseAppInterface and a
		// SherlockFragmentActivity. A failed cast lands in the outer catch and skips the rest of
		// the setup.
		bd = ((BaseAppActivity)getActivity()).bd;
		interfaz = (BaseAppInterface)getActivity();
		
		SherlockFragmentActivity s = (SherlockFragmentActivity)getActivity();
		ActionBar toolbar = s.getSupportActionBar();
		SpannableString titulo = new SpannableString(getString(R.string.twitter));
		titulo.setSpan(new TypefaceSpan(getActivity()), 0, 
				titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		toolbar.setTitle(titulo);
		toolbar.setDisplayOptions(  android.app.ActionBar.DISPLAY_HOME_AS_UP
				| android.app.ActionBar.DISPLAY_SHOW_HOME 
				| android.app.ActionBar.DISPLAY_SHOW_TITLE 
				| android.app.ActionBar.DISPLAY_USE_LOGO
				| android.app.ActionBar.DISPLAY_SHOW_CUSTOM );
		toolbar.setLogo(R.drawable.ic_action_menu);
		
		listView = (ListView) getView().findViewById(R.id.lista);
		progreso = (ProgressBar) getView().findViewById(R.id.progressbar);
		RelativeLayout emptyLayout = (RelativeLayout) getView().findViewById(R.id.layoutEmpty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int posicion, long id) {
				if(!("@"+lUsuarios.get(posicion).getRemiteUser()).equals("")){
					menuSelecccion(posicion);
					
				}
			}
		});

		// The shared location service is created lazily. onPause, onResume and onDestroy repeat
		// this check because any of them may run while it is still null.
		if (ApplicationState.locationService==null)
			ApplicationState.locationService = LocationGoogleServices.getLocationService(getActivity());
		if (!ApplicationState.locationService.estaConectado())
			ApplicationState.locationService.start();
		// If no one-off location is available, the coordinates keep their current static values.
		// The load then queries nothing until a fix arrives.
		Location location = ApplicationState.locationService.getLocationUnica();
		if(location!=null){
			Log.i("SPOTLINKER","localizacion de actualizacion unica geoTweet:("+location.getLatitude()+","+location.getLongitude()+")");
        	latitud = location.getLatitude();
			longitud = location.getLongitude();
		}
		IntentFilter intentFilter1 = new IntentFilter(Variables.NEW_UPDATE);
		// Unregistered in onDestroy, not in onPause, so broadcasts keep arriving while the
		// fragment is paused.
		getActivity().registerReceiver(updateLocation, intentFilter1);
		// Without a Twitter account no client is built and no load starts; the empty layout is
		// shown instead.
		if(ApplicationState.usuario.tieneTw){
			tw = new OperacionesTwitter(getActivity(),ApplicationState.usuario.token,ApplicationState.usuario.secretToken);
			cargarUsuariosTw tarea = new cargarUsuariosTw();
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			emptyLayout.setVisibility(View.GONE);
		}else{
			emptyLayout.setVisibility(View.VISIBLE);
		}
		}catch(Exception e){e.printStackTrace();}	
	}
	
	/**
	 * Fetches users near the current coordinates off the UI thread. The progress bar is visible
	 * from onPreExecute until onPostExecute.
	 */
	private class cargarUsuariosTw extends AsyncTask<Void, Void, Integer>{
		
		public cargarUsuariosTw() {}

		@Override
		protected Integer doInBackground(Void... params) {
			try{
				// If either coordinate is 0.0, lUsuarios keeps its previous contents, which may
				// come from an earlier instance since the field is static. An exception has the
				// same effect.
				if(latitud!= (double)0.0 && longitud!= (double)0.0 )
					lUsuarios = tw.geoTweet(latitud,longitud,1.0);
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			// The result is ignored by onPostExecute.
			return 0;
		}
		
		@Override
		protected void onProgressUpdate(Void... progress) {}
		
		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// An empty list, whether from no position, a failed query or no nearby tweets, reports
			// the connection state as REGULAR to the host activity.
			if(lUsuarios.size()==0){
				interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.REGULAR.valor);
			}
			actualizarLista(getActivity());
			progreso.setVisibility(View.GONE);
		}
		
		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity()
					.getApplicationContext(),
					(getString(R.string.opCancelada)),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	/**
	 * The first call creates the adapter with the list and the shared bitmap cache. Later calls
	 * hand the new list to refill, so the existing adapter and its cache are reused.
	 */
	private void actualizarLista(Activity a) {
		try{
			if (listView.getAdapter()==null){
				AdapterListaUsuariosTw eventLogAdapter;
				eventLogAdapter = new AdapterListaUsuariosTw(lUsuarios,a,cache);
				listView.setAdapter(eventLogAdapter);
				listView.invalidate();
			}
			else{
				((AdapterListaUsuariosTw)listView.getAdapter()).refill(lUsuarios);
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * Options dialog for the tapped row. The dialog index follows the items array: 0 invites, 1
	 * opens the user's Twitter page, 2 follows.
	 */
	private void menuSelecccion(final int posLista){
		final CharSequence[] items = {getString(R.string.invitar),getString(R.string.verTweets),getString(R.string.seguirTw)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.elige));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int pos) {
		    	if(pos==1){
		    		Intent i = new Intent(getActivity(), AbrirWebActivity.class);
		    		String usuario = "@"+lUsuarios.get(posLista).getRemiteUser();
		    		if(usuario.indexOf("@")<0)usuario="@"+usuario;
		    		// Every "@" becomes "/" before the name is appended to the base URL.
		    		String r = usuario.replace('@','/');
		    		i.putExtra("url","https://twitter.com/"+r);
					startActivityForResult(i,1);
		    	}else if(pos==2){
		    		// Following needs a logged-in Twitter user; otherwise only an error toast is
		    		// shown.
		    		if(!ApplicationState.usuario.tieneTw){
		    			Toast toast = Toast.makeText(getActivity().getApplicationContext(), 
								(String.valueOf(getString(R.string.errorSeguirTw))), 
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
		    		}else{
		    			// Active Twitter accounts stored in the database. The user picks which one
		    			// follows, and an empty result shows the no-account toast.
		    			final ArrayList<CuentaSocial> l = bd.getCuentasActivas(CuentaSocial.TWITTER);
			    		if (l.size()>0){
			    			CharSequence[] items = new CharSequence[l.size()];
			    			for(int i=0; i<l.size();i++){
			    				items[i] = (CharSequence)l.get(i).getUsuario();
			    			}
			    			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			    			builder.setTitle(getString(R.string.eligeCuenta));
							builder.setItems(items, new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int pos) {
							    	
									// pos here is the chosen account index, while posLista is the
									// tapped user row captured from the outer method.
									seguidorTwitter tarea = new seguidorTwitter(l, pos,posLista);
									tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							    }
							});
							builder.show();
					}else{
							Toast toast = Toast.makeText(getActivity().getApplicationContext(), 
									(getString(R.string.noHayCuenta)), 
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
					}
		    		}
		    	}
		    	else if(pos==0){
		    		
		    		// Inviting also needs a stored account: its token and secret go to
		    		// InvitarActivity together with the "@" handle.
		    		final ArrayList<CuentaSocial> l = bd.getCuentasActivas(CuentaSocial.TWITTER);
		    		if (l.size()>0){
		    			CharSequence[] items = new CharSequence[l.size()];
		    			for(int i=0; i<l.size();i++){
		    				items[i] = (CharSequence)l.get(i).getUsuario();
		    			}
		    			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    			builder.setTitle(getString(R.string.eligeCuenta));
						builder.setItems(items, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int pos) {
						    	String s = "@"+lUsuarios.get(posLista).getRemiteUser();
						    	if(s.indexOf("@")<0)s="@"+s;
								Intent i = new Intent(getActivity(),InvitarActivity.class);
								i.putExtra("usuario", s);
								i.putExtra("token", l.get(pos).getToken());
								i.putExtra("secretToken", l.get(pos).getSecretToken());
								startActivityForResult(i,0);
						    }
						});
						builder.show();
				}
		    		else{
						Toast toast = Toast.makeText(getActivity().getApplicationContext(), 
								(getString(R.string.noHayCuenta)), 
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
		    	}
		    }
		});
		builder.show();
	}
	
/**
 * Follows one user through a client built from the chosen account's credentials rather than the
 * shared tw. Failures are only printed, and the user gets no feedback.
 */
private class seguidorTwitter extends AsyncTask<Void, Void, Integer>{
	
	ArrayList<CuentaSocial> l;
	int pos;
	int posLista;
	
		public seguidorTwitter(ArrayList<CuentaSocial> l, int pos, int posLista) {
			this.l=l;
			this.pos=pos;
			this.posLista = posLista;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try{
				OperacionesTwitter tw = new OperacionesTwitter(getActivity(),l.get(pos).getToken(),l.get(pos).getSecretToken());
				tw.seguidorTwitter(lUsuarios.get(posLista).getRemiteUser());
			}catch(Exception e){
				e.printStackTrace();
			}
			return 0;
		}
		
	}
/**
 * Stops the service updates and the platform listener while the fragment is not visible. onResume
 * turns them back on.
 */
@Override
		public void onPause() {
			super.onPause();
			if (ApplicationState.locationService==null)
				ApplicationState.locationService = LocationGoogleServices.getLocationService(getActivity());
			
			ApplicationState.locationService.pararActualizaciones();
			try{ if(gps!=null) gps.removeUpdates(locationListener); }catch (Exception e) {}
			
	}
@Override
public void onResume() {
	super.onResume();
	if (ApplicationState.locationService==null)
		ApplicationState.locationService = LocationGoogleServices.getLocationService(getActivity());
	if (!ApplicationState.locationService.estaConectado())
		ApplicationState.locationService.start();
	// A false result means the service could not enable updates. The code then registers the
	// platform listener on both providers with a minimum time and distance of 0, so every update
	// is delivered.
	boolean habilitados=ApplicationState.locationService.activarActualizaciones();
	if(!habilitados){
		gps = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		gps.requestLocationUpdates( LocationManager.GPS_PROVIDER,0,0, locationListener);
		gps.requestLocationUpdates( LocationManager.NETWORK_PROVIDER,0,0, locationListener);
		// Seeds the position from the last known network fix, so a load can run before the first
		// callback.
		location = gps.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if(location!=null){
			long time =  location.getTime();
			Date d = new Date();
			// only accept a last known location from the past 15 minutes
			long maxTime = d.getTime()-900000L;
			// An older fix is ignored and the coordinates stay as they were. For example, a fix
			// taken 20 minutes ago is older than now minus 900000 ms and is skipped.
			if(time>maxTime){
				latitud = location.getLatitude();
				longitud = location.getLongitude();
			}
		}
	}
}



@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first keeps items already in the menu from appearing twice when the connection menu
    // is inflated.
    menu.clear();
    inflater.inflate(R.menu.menu_conexion, menu);
    super.onCreateOptionsMenu(menu, inflater);
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
}

/**
 * Teardown runs in this order: unregister the receiver, stop location updates, recycle cached
 * bitmaps, then unbind the layout's drawables. Each step has its own try so a failure does not
 * block the later ones.
 */
@Override
public void onDestroy() {
	try{
		getActivity().unregisterReceiver(updateLocation);
	}catch(Exception e){
		e.printStackTrace();
	}
	try{
		if(gps!=null)
			gps.removeUpdates(locationListener);
		if (ApplicationState.locationService==null)
			ApplicationState.locationService = LocationGoogleServices.getLocationService(getActivity());
		ApplicationState.locationService.pararActualizaciones();
	}catch(Exception e){
		e.printStackTrace();
	}
	try{
		for(int i=0;i<lUsuarios.size();i++){
			try{
				// Only bitmaps for users in the current list are recycled. Each entry is then set
				// to null so later lookups do not return a recycled bitmap. The per-item try keeps
				// one failure from stopping the loop.
				if(cache.containsKey("@"+lUsuarios.get(i).getRemiteUser())){
					cache.get("@"+lUsuarios.get(i).getRemiteUser()).recycle();
					cache.put("@"+lUsuarios.get(i).getRemiteUser(), null);
				}
			}catch(Exception e){}
		}
	}catch(Exception e){}
	// onCreateView creates a new map, so a recreated fragment does not run with a null cache.
	cache = null;
	Funciones f = Funciones.getFunciones(getActivity());
	f.unbindDrawables(getActivity().findViewById(R.id.layoutFragmentUSuariosTw));
	super.onDestroy();
}

}
