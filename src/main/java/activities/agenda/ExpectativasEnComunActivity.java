/*
 * Shows, for another user passed in the intent extras, their expectations about the current user,
 * the current user's stored expectations about them, and the ids both share. onCreate reads the
 * extras and loads the full expectation catalogue from Bbdd into a map that every adapter uses. It
 * then fills the lists, toggles the layouts, starts both avatar downloads and wires the two
 * buttons. A broadcast receiver registered at the end calls actualizar when an expectation edit is
 * announced. actualizar rereads only the current user's side from the database and redoes the
 * common and own sections. The database is opened in onCreate and onResume and closed in onPause
 * and in actualizar.
 */
package activities.agenda;

import adapters.AdapterExpectativasContacto;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bbdd.Bbdd;

import elbeTia.Enumerados;
import elbeTia.Expectativa;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import zenreLin.HorizontalListView;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Actividad ExpectativasEnComunActivity. Se mostrarán todas las expectativas en común con el otro usuario **/
public class ExpectativasEnComunActivity extends SherlockActivity {
	
	/**
	 * Same object as this, kept so the database calls inside the anonymous click listener can pass
	 * the activity.
	 */
	private Activity actividad;
	
	/**
	 * Shared database helper; each read through it needs it open, and onPause and actualizar close
	 * it.
	 */
	private Bbdd bd;
	
	// Variables de las expectativas
	private String idExpectativas = ""; 
	/**
	 * Grid for the ids both users share; onCreate assigns it and actualizar reassigns its adapter.
	 */
	private GridView gridView;
	/**
	 * Horizontal list for the current user's own expectations about the contact; only filled when
	 * the contact is in the agenda and has some.
	 */
	private HorizontalListView listaMia;
	private RelativeLayout layoutExpectativasComun, layoutComunEmpty, layoutNoAgenda, layoutNoExpectativasMias, 
	layoutNoExpectativasOtro, layoutExpectativasMias, layoutExpectativasOtro;
	
	// Variables de los usuarios
	private String foto	= "S/F";
	private String alias = "";
	private String nombre = "";
	private String apellidos = "";
	
	/**
	 * Catalogue keyed by expectation id, handed to every AdapterExpectativasContacto so a string
	 * id from a comma list can be matched to its category and element.
	 */
	private HashMap<Integer, Expectativa> expectativas = new HashMap<Integer, Expectativa>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expectativas_comun);
		
         // The esTablet resource flag decides whether rotation is free or fixed to portrait.
         boolean r = getResources().getBoolean(R.bool.esTablet);         
         if(r) {
         	// Es una tablet, ponemos el modo por defecto
         	Log.d("SPOTLINKER", "orientacion: estoy en un tablet");        	        	
         	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
         } else {
         	 // Es un móvil, ponemos la orientación al modo portrait fijo
         	Log.d("SPOTLINKER", "orientacion: estoy en un movil");
         	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         }  
		
		this.actividad = this;  	
    	
    	// Abrimos la conexión a la bd
        this.bd = new Bbdd(this);
        // First open of the session; onResume opens it again right after onCreate finishes.
        bd.abrir();        
        
		// Obtenemos las expectativas del otro usuario que le hemos pasado
		Bundle extras = getIntent().getExtras();
         // Without extras the fields keep their defaults, and idExpectativas stays "" so the other
         // user's section shows its empty layout.
         if (extras != null) {             
             try{
            	 // Cogemos los datos del otro usuario
            	 this.idExpectativas = extras.getString("expectativas");
            	 this.foto			 = extras.getString("foto");
            	 this.alias			 = extras.getString("alias");
            	 this.nombre		 = extras.getString("nombre");
            	 this.apellidos		 = extras.getString("apellidos");
             }catch (Exception e) {
            	 e.printStackTrace();
             }                          
         }
        
        //Actionbar
	 	ActionBar actionBar = getSupportActionBar();
	 	// Home-as-up makes the icon raise android.R.id.home, which onOptionsItemSelected turns
	 	// into finish.
	 	actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP |
             ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);        	
	 	actionBar.setTitle(getString(R.string.expectativas));
         
		// Every step below runs inside one try, so an exception stops the rest of the setup and
		// leaves the screen as far as it got.
		try{
			
			// Cargamos la vista
	         HorizontalListView lista			= (HorizontalListView) findViewById(R.id.listview);
	         ImageView imagenOtro 				= (ImageView) findViewById(R.id.imagenOtro);
	         ImageView imagenPropia 			= (ImageView) findViewById(R.id.imagenPropia);
	         TextView titulo1 					= (TextView) findViewById(R.id.titulo1);
	         gridView      						= (GridView) findViewById(R.id.gridview);	       
	         this.listaMia 						= (HorizontalListView) findViewById(R.id.listviewMias);
	         this.layoutExpectativasComun 		= (RelativeLayout) findViewById(R.id.opcionExpectativas);
	         this.layoutComunEmpty 				= (RelativeLayout) findViewById(R.id.opcionEmpty);
	         this.layoutNoAgenda 				= (RelativeLayout) findViewById(R.id.noAgenda);
	         this.layoutNoExpectativasMias 		= (RelativeLayout) findViewById(R.id.noTiene);
	         this.layoutNoExpectativasOtro 		= (RelativeLayout) findViewById(R.id.noTiene2);
	         this.layoutExpectativasMias    	= (RelativeLayout) findViewById(R.id.expectativasMias);				
	 		 this.layoutExpectativasOtro    	= (RelativeLayout) findViewById(R.id.frmBocadillo);
	         
	      // Cogemos todas las expectativas y las metemos en un hashMap para saber qué expectativa pertenece a cada icono
	 		 ArrayList<Expectativa> listaExpectativas = bd.getExpectativas();
	 			for(int i = 0; i<listaExpectativas.size(); i++) {
	 				// HashMap.put keeps only the last entry for a repeated id; the stored
	 				// Expectativa carries just the category and element ids.
	 				this.expectativas.put(listaExpectativas.get(i).idExpectativa, new Expectativa(listaExpectativas.get(i).idCategoria, listaExpectativas.get(i).idElemento));
	 			}
	 			
	 		// Creamos el array de las expectativas
	 		 String[] selecionadas = idExpectativas.split(",");
	         
	         // Cargamos las expectativas del otro usuario
	        if(idExpectativas.equals("0")){ // No tiene expectativas
	         }else{ // Tiene expectativas
	         	// Only the exact string "0" skips this adapter; the other user's ids are shown in
	         	// the order they arrived.
	         	AdapterExpectativasContacto adapter = new AdapterExpectativasContacto(this, this.expectativas, selecionadas, true);  
	  	      	lista.setAdapter(adapter);        	
	         }
	         
	      // Cargamos la imagen del otro usuario
	 		Bitmap fotoPorDefecto = UsosBitmap.CargarBitmapId(getResources(), R.drawable.ic_avatar_usuario, 100, 100);
	 		// A download is only created when cancelarDuplicadoLoad returns true for this url and
	 		// view.
	 		if(DescargaImagen.cancelarDuplicadoLoad(foto, imagenOtro)) //IMPORTANTE: evita que se cargue 2 veces
	         {       	    		
	         	DescargaImagen descarga = new DescargaImagen(imagenOtro, this, 100, 100, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, foto, Enumerados.TamImagen.PEQUENA.valor, null);
	         	// The view holds a drawable built from the placeholder and the download task, so
	         	// it shows the default avatar until the task delivers the image.
	         	DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), fotoPorDefecto, descarga);
	         	imagenOtro.setImageDrawable(asyncDrawable);
	        	descarga.execute(0);
	         }
	 		
	 	// Cargamos el titulo del otro usuario
	 		titulo1.setText(getString(R.string.tieneExpectativasSobreTi, alias));
	 		
	         // ---------------------------------------------------------------------------------------------------------------------------
	         // ---------------------------------------------------------------------------------------------------------------------------
	         // 							En común
	         // ---------------------------------------------------------------------------------------------------------------------------
	         // ---------------------------------------------------------------------------------------------------------------------------
	         	 			 
	 	 			 // Obtenemos mis expectativas
	 	 			 String expectativasMias = bd.getExpectativasContacto(actividad, alias);
	 	 			 String[] selecionadasMias = expectativasMias.split(",");
	 	 			 // The list view is used only for contains, which compares the trimmed-free
	 	 			 // strings exactly, so " 7" would not match "7".
	 	 			 List<String> mias = Arrays.asList(selecionadasMias);

	 		  		 // Cogemos las expectativas en comun
	 		  		 ArrayList<String> selecionadasComun = new ArrayList<String>();
	 		  		 
	 		  		 // Recorremos las expectativas del otro usuario
	 		  		 if(!idExpectativas.equals("0") && !idExpectativas.equals("")){
	 		  			// "0" is the marker for "the other user has no expectations", and ""
	 		  			// means none were given. Both are skipped so neither is treated as an id.
	 		  			for(int i = 0; i<selecionadas.length; i++) {

	 		  					// Si es común la añado
	 	 			  			if(mias.contains(selecionadas[i])){
	 	 			  				// Example: other "3,7,12" and mine "7,12,20" give ["7","12"],
	 	 			  				// kept in the other user's order; an id repeated in the other
	 	 			  				// list is added once per repeat.
	 	 			  				selecionadasComun.add(selecionadas[i]);
	 	 			  			}	 		  																		
	 		  			}
	 		  		 }
	 		  		 
	 		  		 // Montamos el array con el mismo número de posiciones
	 		  		 String[] comun 	 = selecionadasComun.toArray(new String[selecionadasComun.size()]);
	 		  		 
	 		  		 // Sólo si hay expectativas en comun las cargamos
	 		  		 if(comun.length > 0) {
	 		  			 // Reuses the same catalogue map; only the id array differs between the
	 		  			 // three adapters.
	 		  			 AdapterExpectativasContacto adaptador = new AdapterExpectativasContacto(actividad, this.expectativas, comun, true);	 	      	  
	 		  			 gridView.setAdapter(adaptador);	 		  			
	 		  		 }
	 		  		 
	 		  	// ¿Hay expectativas?		  				  		
	 		  		 if(comun.length > 0) {
						 // Exactly one of the two common-section layouts is visible after this
						 // block.
						 this.layoutExpectativasComun.setVisibility(RelativeLayout.VISIBLE);
						 this.layoutComunEmpty.setVisibility(RelativeLayout.GONE);
					 }else { // No hay expectativas
						 this.layoutExpectativasComun.setVisibility(RelativeLayout.GONE);
						 this.layoutComunEmpty.setVisibility(RelativeLayout.VISIBLE);
					 }
	 		  		 
	         // ---------------------------------------------------------------------------------------------------------------------------
	         // ---------------------------------------------------------------------------------------------------------------------------
	         // 							Mis expectativas
	         // ---------------------------------------------------------------------------------------------------------------------------
	         // ---------------------------------------------------------------------------------------------------------------------------
			
				         	  		 if(bd.estaEnAgenda(alias)) { // Está en la agenda?
							 				// Only the first element is checked because
							 				// "0".split(",") and "".split(",") both give a
							 				// one-element array holding that marker.
							 				if(selecionadasMias.length > 0 && !selecionadasMias[0].equals("0") && !selecionadasMias[0].equals("")) { // Sí tiene expectativas
												 this.layoutNoAgenda.setVisibility(RelativeLayout.GONE);	
												 this.layoutNoExpectativasMias.setVisibility(RelativeLayout.GONE);
												 this.layoutExpectativasMias.setVisibility(RelativeLayout.VISIBLE);
												 
												 // Cargamos la lista de las expectativas
												 AdapterExpectativasContacto adapter = new AdapterExpectativasContacto(this, this.expectativas, selecionadasMias, true);  
											  	 this.listaMia.setAdapter(adapter);
											  	 
							 				}else { // No tiene expectativas
							 					 this.layoutNoAgenda.setVisibility(RelativeLayout.GONE);	
												 this.layoutNoExpectativasMias.setVisibility(RelativeLayout.VISIBLE);
												 this.layoutExpectativasMias.setVisibility(RelativeLayout.GONE);
							 				}	
							 				
							 			}else { // No está en la agenda
							 				 this.layoutNoAgenda.setVisibility(RelativeLayout.VISIBLE);
							 				 this.layoutNoExpectativasMias.setVisibility(RelativeLayout.GONE);
							 				 this.layoutExpectativasMias.setVisibility(RelativeLayout.GONE);
							 			}	
	         
	         // ---------------------------------------------------------------------------------------------------------------------------
	         // ---------------------------------------------------------------------------------------------------------------------------
	         // 							Expectativas del otro usuario
	         // ---------------------------------------------------------------------------------------------------------------------------
	         // ---------------------------------------------------------------------------------------------------------------------------
	         
	         if(selecionadas.length > 0 && !selecionadas[0].equals("0") && !selecionadas[0].equals("")){ // Tiene expectativas
	        	 this.layoutNoExpectativasOtro.setVisibility(RelativeLayout.GONE);
	        	 this.layoutExpectativasOtro.setVisibility(RelativeLayout.VISIBLE);
	         }else{
	        	 this.layoutNoExpectativasOtro.setVisibility(RelativeLayout.VISIBLE);
	        	 this.layoutExpectativasOtro.setVisibility(RelativeLayout.GONE); 
	         }
	        
	        
	         // Cargamos mi imagen
            if(DescargaImagen.cancelarDuplicadoLoad(ApplicationState.usuario.foto, imagenPropia))
             {		            	
             	DescargaImagen descarga = new DescargaImagen(imagenPropia, this, 100, 100, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, ApplicationState.usuario.foto, Enumerados.TamImagen.PEQUENA.valor, null);
             	DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), fotoPorDefecto, descarga);
             	imagenPropia.setImageDrawable(asyncDrawable);
            	descarga.execute(0);
             }           
               	          		    
	        	  // Botón para añadir el usuario a la agenda
			   Button nuevoAgenda = (Button) findViewById(R.id.btnAnadirAgenda);
    		   // Opens the add-contact screen with this contact's identity and zeroed ids, empty
    		   // notes and "0" as the expectations marker.
    		   nuevoAgenda.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					 Intent i = new Intent(ExpectativasEnComunActivity.this, AnadirContactoActivity.class);
	 				 i.putExtra("alias", alias);
	 				 i.putExtra("nombre", nombre);
	 				 i.putExtra("apellidos", apellidos);
	 				 i.putExtra("foto", foto);
	 				 i.putExtra("idGrupo", 0);
	 				 i.putExtra("idNivel", 0);
	 				 i.putExtra("notas", "");
	 				 i.putExtra("idSala", 0);
	 				 i.putExtra("espectativas", "0");
					 startActivity(i);	
				}
			});
			   
			   // Botón para editar mis expectativas sobre el usuario
			   Button btnExpectativasMias = (Button) findViewById(R.id.btnAnadirExpectativas);
	    		   // Opens the expectation editor for this contact as an existing entry in the
	    		   // known-contact group.
	    		   btnExpectativasMias.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 Intent i = new Intent(ExpectativasEnComunActivity.this, ExpectativasActivity.class);
		 				 // The current expectations are read from the database on each press,
		 				 // so the editor always receives the latest stored value. actualizar may
		 				 // have closed the database, so it is opened again first.
		 				 bd.abrir();
		 				 i.putExtra("expectativas", bd.getExpectativasContacto(actividad, alias));
		 				 i.putExtra("idGrupo", Enumerados.TipoGrupoAgenda.CONOCIDO.valor);
		 				 i.putExtra("alias", alias);
		 				 i.putExtra("nuevo", false);
						 startActivity(i);
					}
				});
	 			
			   
			// --------------------------------------------------------------------------------------------------	    	
	    	// detectamos los cambios en las expectativas (Por si se ha realizado un cambio en otra pantalla)
	    	// --------------------------------------------------------------------------------------------------
	    	detectarCambiosContacto();
	                  	 	 
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Redoes the common and own sections from the unchanged idExpectativas and a fresh database
	 * read, since only the current user's side can change on this device; the other user's list
	 * adapter and both images are left as they are.
	 */
	private void actualizar(){
		
     	try {
				// Expectativas de los otros
				String[] selecionadas = idExpectativas.split(",");
				
				// Opened here because the receiver can fire while the activity is paused and
				// onPause has closed it.
				bd.abrir();       				         	
				// Expectativas mías
				String[] selecionadasMias = bd.getExpectativasContacto(actividad, alias).split(",");
				// Rebuilt on each call so the common set uses the newly saved own expectations.
				List<String> mias = Arrays.asList(selecionadasMias);
				
		  // ---------------------------------------------------------------------------------------------------------------------------
         // ---------------------------------------------------------------------------------------------------------------------------
         // 							En comun
         // ---------------------------------------------------------------------------------------------------------------------------
         // ---------------------------------------------------------------------------------------------------------------------------
	         
				
	  		 // Cogemos las expectativas en comun
	  		 ArrayList<String> selecionadasComun = new ArrayList<String>();
	  		 
	  		 // Recorremos las expectativas del otro usuario
	  		 if(!idExpectativas.equals("0") && !idExpectativas.equals("")){
	  			for(int i = 0; i<selecionadas.length; i++) {

	  					// Si es común la añado
 			  			if(mias.contains(selecionadas[i])){
 			  				selecionadasComun.add(selecionadas[i]);
 			  			}	 		  																		
	  			}
	  		 }
	  		 
	  		 // Montamos el array con el mismo número de posiciones
	  		 String[] comun 	 = selecionadasComun.toArray(new String[selecionadasComun.size()]);
	  		 
	  		 // Sólo si hay expectativas en comun las cargamos
	  		 if(comun.length > 0) {
	  			 AdapterExpectativasContacto adaptador = new AdapterExpectativasContacto(actividad, this.expectativas, comun, true);	 	      	  
	  			 gridView.setAdapter(adaptador);	 		  			
	  		 }
	         
	  	// ¿Hay expectativas?		  				  		
	  		 if(comun.length > 0) {
				 this.layoutExpectativasComun.setVisibility(RelativeLayout.VISIBLE);
				 this.layoutComunEmpty.setVisibility(RelativeLayout.GONE);
			 }else { // No hay expectativas
				 this.layoutExpectativasComun.setVisibility(RelativeLayout.GONE);
				 this.layoutComunEmpty.setVisibility(RelativeLayout.VISIBLE);
			 }
	  		 
		
		// ---------------------------------------------------------------------------------------------------------------------------
         // ---------------------------------------------------------------------------------------------------------------------------
         // 							Mis expectativas
         // ---------------------------------------------------------------------------------------------------------------------------
         // ---------------------------------------------------------------------------------------------------------------------------
             	   	  		 if(bd.estaEnAgenda(alias)) { // Está en la agenda?
			 				// Same first-element marker check as in onCreate, now on the freshly
			 				// read own list.
			 				if(selecionadasMias.length > 0 && !selecionadasMias[0].equals("0") && !selecionadasMias[0].equals("") ) { // Sí tiene expectativas
								 this.layoutNoAgenda.setVisibility(RelativeLayout.GONE);	
								 this.layoutNoExpectativasMias.setVisibility(RelativeLayout.GONE);
								 this.layoutExpectativasMias.setVisibility(RelativeLayout.VISIBLE);
								 
								 // Cargamos la lista de las expectativas
								 AdapterExpectativasContacto adapter = new AdapterExpectativasContacto(this, this.expectativas, selecionadasMias, true);  
							  	 this.listaMia.setAdapter(adapter);
							  	 
			 				}else { // No tiene expectativas
			 					 this.layoutNoAgenda.setVisibility(RelativeLayout.GONE);	
								 this.layoutNoExpectativasMias.setVisibility(RelativeLayout.VISIBLE);
								 this.layoutExpectativasMias.setVisibility(RelativeLayout.GONE);
			 				}	
			 				
			 			}else { // No está en la agenda
			 				 this.layoutNoAgenda.setVisibility(RelativeLayout.VISIBLE);
			 				 this.layoutNoExpectativasMias.setVisibility(RelativeLayout.GONE);
			 				 this.layoutExpectativasMias.setVisibility(RelativeLayout.GONE);
			 			}
			 		
		// Closed before the other user's section, which needs no database; the editor button
		// reopens it for that reason.
		bd.cerrar();

		// ---------------------------------------------------------------------------------------------------------------------------
         // ---------------------------------------------------------------------------------------------------------------------------
         // 							Expectativas del otro
         // ---------------------------------------------------------------------------------------------------------------------------
         // ---------------------------------------------------------------------------------------------------------------------------
		if(selecionadas.length > 0 && !selecionadas[0].equals("0") && !selecionadas[0].equals("")){ // Tiene expectativas
			this.layoutNoExpectativasOtro.setVisibility(RelativeLayout.GONE);
			this.layoutExpectativasOtro.setVisibility(RelativeLayout.VISIBLE);
		}else{
			this.layoutNoExpectativasOtro.setVisibility(RelativeLayout.VISIBLE);
			this.layoutExpectativasOtro.setVisibility(RelativeLayout.GONE); 
		}
		
		}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Held in a field so detectarCambiosContacto can replace it and onDestroy can unregister it.
     */
    private BroadcastReceiver broadcastUpdateContacto;
    
    /**
     * Unregisters any earlier receiver first so repeated calls leave a single one; exceptions from
     * that, as when nothing is registered yet, are ignored.
     */
    private void detectarCambiosContacto(){
    	
    	// Detectar cambios en las expectativas del contacto para refrescar la pantalla
		try {
			unregisterReceiver(broadcastUpdateContacto);
		} catch (Exception e) {
		}
				
		broadcastUpdateContacto = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				try {					
					// onReceive runs on the main thread for a receiver registered this way, so
					// actualizar can change views directly.
					actualizar();
				} catch (Exception e) { e.printStackTrace(); }
			}
		};
		// Stays registered through onPause until onDestroy, so an edit saved in another screen
		// refreshes this one before the user returns to it.
		registerReceiver(broadcastUpdateContacto, new IntentFilter("evneLio.com.es.EDITAR_EXPECTATIVA"));		
		
    }
	 
	@Override
	public void onPause() {							
		// Pairs with the open in onResume; a broadcast arriving while paused reopens it through
		// actualizar.
		bd.cerrar();
		super.onPause();
	}



	@Override
	public void onResume() {
		// Points the helper at this activity again before reopening, as another screen may have
		// used it.
		bd.activity = this;
        bd.abrir();			
		super.onResume();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is acted on, yet true is returned for any item, so none reach the
		// default handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			ExpectativasEnComunActivity.this.finish();					
		break;
		}
		
		return true;
	}
	
	@Override
	public void onDestroy() {	
		
		try{
		// Exceptions are ignored, as at the start of detectarCambiosContacto, so teardown always
		// reaches super.onDestroy.
		unregisterReceiver(broadcastUpdateContacto);
		}catch (Exception e) {
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  // Analytics start and stop are paired with onStart and onStop so each visible period is
	  // reported once.
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this); 
	}
	
}
