package fragments.agenda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import elbeTia.Grupo;

import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;

/**
 * Lets the user pick one of three groups and one of up to seven levels. idGrupo and idNivelActual
 * hold the chosen pair, and idGrupoActual holds the group on screen.
 */
public class EditarGrupoContactoFragment extends SherlockFragment {
    private RadioButton[] nivelesButton={null,null,null,null,null,null,null};
    private RadioGroup grupos;
    private RadioGroup niveles;
    private int[] referenciasGrupos;
    private int[] referenciasNiveles;
    /**
     * Index 0 is conocidos, 1 is contactos and 2 is profesional, matching referenciasGrupos and
     * the group listener.
     */
    private Grupo[] lgrupos={null,null,null};
    private int idGrupoActual=0;
    private int idNivelActual=0;
    private int idGrupo=0;
    private int idNivel=0;
	
    /* Creamos el constructor especificando si habia un nivel o grupo seleccionado previamente */
    public EditarGrupoContactoFragment(int idGrupo,int idNivel){
    	idGrupoActual=idGrupo;
    	idNivelActual=idNivel;
    	this.idGrupo=idGrupo;
    	this.idNivel=idNivel;
    }

    public EditarGrupoContactoFragment(){
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			idGrupoActual=savedInstanceState.getInt("idGrupoActual",0);
			idNivelActual=savedInstanceState.getInt("idNivelActual",0);
			idGrupo=savedInstanceState.getInt("idGrupo",0);
			idNivel=savedInstanceState.getInt("idNivel",0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("idGrupoActual",idGrupoActual);
		outState.putInt("idNivelActual",idNivelActual);
		outState.putInt("idGrupo",idGrupo);
		outState.putInt("idNivel",idNivel);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_editar_grupo_contacto, container, false);
		return view;
	
	}
	
	// Inicializamos los grupos y niveles y marcamos los seleccionados previamente
	public void onActivityCreated (Bundle state){
		super.onActivityCreated(state);	
	
		try{
			// Seleccionamos los distintos elementos
			grupos=(RadioGroup)getView().findViewById(R.id.grupos);
			niveles=(RadioGroup)getView().findViewById(R.id.grupos2);
			referenciasGrupos = new int[3];
			referenciasGrupos[0]=R.id.conocidos; 
			referenciasGrupos[1]=R.id.contactos;
			referenciasGrupos[2]=R.id.Profesional;
			referenciasNiveles = new int[7];
			referenciasNiveles[0]=R.id.nivel1; 
			referenciasNiveles[1]=R.id.nivel2;
			referenciasNiveles[2]=R.id.nivel3; 
			referenciasNiveles[3]=R.id.nivel4;
			referenciasNiveles[4]=R.id.nivel5; 
			referenciasNiveles[5]=R.id.nivel6;
			referenciasNiveles[6]=R.id.nivel7;
			
			// Cargamos los arrays especificados en el XML de configuración
			lgrupos[0]=new Grupo(getResources().getStringArray(R.array.niveles_conocidos));
			lgrupos[1]=new Grupo(getResources().getStringArray(R.array.niveles_contactos));
			lgrupos[2]=new Grupo(getResources().getStringArray(R.array.niveles_profesional));
			for(int i=0;i<referenciasNiveles.length;i++){
				nivelesButton[i]=(RadioButton)getView().findViewById(referenciasNiveles[i]);
				// Each group's string array needs at least seven entries, or this loop throws and
				// skips the listener setup.
				nivelesButton[i].setText(lgrupos[idGrupo].nivel[i]);
				// Eliminamos de la vista aquellos niveles que no estan especificados
				if(lgrupos[idGrupo].nivel[i].equals("S/D")) nivelesButton[i].setVisibility(View.GONE);
			}
			// Kept in separate tries so an out-of-range id only skips that preselection.
			try{
				grupos.check(referenciasGrupos[idGrupo]);
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				niveles.check(referenciasNiveles[idNivel]);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Seteamos el evento para cuando cambie el grupo, ya que a la que pinche sobre el otro se deseleccionará el de los niveles.
			grupos.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){	 
			   @Override 
			   public void onCheckedChanged(RadioGroup group, int checkedId) {
			        // clearCheck fires the level listener with -1, which matches no level, so the
			        // saved pair is unchanged.
			        niveles.clearCheck();
			        idGrupoActual=0; 
			        if(checkedId==R.id.contactos) idGrupoActual=1;
		        	else if(checkedId==R.id.Profesional) idGrupoActual=2;
			        // Cambiamos sus niveles
			        for(int i=0;i<referenciasNiveles.length;i++){
						nivelesButton[i].setText(lgrupos[idGrupoActual].nivel[i]);
						// Eliminamos de la vista aquellos niveles que no estan especificados
						if(lgrupos[idGrupoActual].nivel[i].equals("S/D")) nivelesButton[i].setVisibility(View.GONE);
						else nivelesButton[i].setVisibility(View.VISIBLE);
						//SI es el grupo original, marcamos
						if(idGrupoActual==idGrupo && idNivelActual==i) niveles.check(referenciasNiveles[i]);
					}
			        niveles.invalidate();
			   } 
			});

			// Seteamos el evento para cuando cambie un nivel, guardando el nivel y el grupo seleccionados.
			niveles.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){	 
			   @Override 
			   public void onCheckedChanged(RadioGroup group, int checkedId) {
				   for(int i=0;i<referenciasNiveles.length;i++){
					   if(checkedId==referenciasNiveles[i]){
						   idNivelActual=i;
						   // The group is committed only once a level is picked. Example: start at
						   // group 1, level 3, then tap group 2: idGrupo stays 1 until a level is
						   // chosen.
						   idGrupo=idGrupoActual;
						   break;
					   }
				   }
			   } 
			});
		}catch(Exception e){
			 e.printStackTrace();
			 Crashlytics.logException(e);
		}
	}
}
