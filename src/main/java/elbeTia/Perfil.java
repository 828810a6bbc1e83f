/*
 * Holds a user's public profile as strings, where most attributes are positions into Android
 * string-array resources and "0" marks an unset value. Data enters through either setPerfil
 * overload, and getPerfilCampos turns positions into display text using static lookup tables that
 * inicializarVectores loads from an Activity and every instance shares. numVaciosPublico counts
 * unset fields, and parseaVacios replaces the markers with empty strings. Call getPerfilCampos
 * before parseaVacios: afterwards the single-choice fields can hold "", and Integer.valueOf throws
 * NumberFormatException on that.
 */
package elbeTia;

import android.app.Activity;

import evneLio.com.es.R;

import java.util.Date;

import selriVik.Conversiones;
import selriVik.SrvPdaPerfilPublico;

/**
 * Clase que contiene todos los datos del perfil de usuario
 *
 */

public class Perfil {
    
  /**
   * Slots of the 16-element array returned by getPerfilCampos; each constant is the index where
   * that attribute's display text is placed.
   */
  public final static int USUARIOTW=0;
  public final static int TEXTOLIBRE=1;
  public final static int EDAD=2;
  public final static int AFICION=3;
  public final static int SEX=4;
  public final static int PAIS=5;
  public final static int CIVIL=6;
  public final static int ESTUDIOS=7;
  public final static int INGRESOS=8;
  public final static int PROFES=9;
  public final static int IDIOMA=10;
  public final static int HIJOS=11;
  public final static int HOROSCOP=12;
  public final static int FUMA=13;
  public final static int MUSICA=14;
  public final static int CINE=15;

  /**
   * Lookup tables shared by all instances and indexed by the stored positions; they stay null
   * until the first getPerfilCampos or a direct inicializarVectores call.
   */
  private static String[] SEXO, PAISES, ESTADOCIVIL, NIVELESTUDIOS, NIVELINGRESOS, 
  PROFESION, IDIOMAS, HOROSCOPO, FUMADOR, RANGOEDAD, AFICIONES, TIPOMUSICA, TIPOCINE; 
    
    
  /**
   * Single choices are kept as one decimal position, while aficiones, idiomas, tipoMusica and
   * tipoCine hold comma-separated positions such as "1,4".
   */
  private String textoLibrePublico,  //texto libre del perfil público del usuario
                 rangoEdad,          //posición en el StringArray de Edad.
                 aficiones,          //posiciones en el StringArray de aficiones.

                 sexo, pais,          //posiciones en el StringArray de
                 estadoCivil,         //los diferentes atributos numéricos
                 nivelEstudios,       //del perfil público de usuario
                 nivelIngresos,
                 profesion,
                 idiomas,
                 hijos,
                 horoscopo,
                 fumador,
                 tipoMusica,          //posiciones en el StringArray de tipoMusica
                 tipoCine,
                                          
                 usuarioTw,
                 fecha;                   //Aquí si se guarda el valor STRING
    
  /**
   * setFecha and setfNacimiento each change only one of the two date fields, so a caller setting
   * one directly must also set the other to keep them matching.
   */
  private Date fNacimiento;            //Usaremos fNacimiento para los calculos y fecha para mostar, así evitamos que salga raro.      

  /**
   * Positions start as "0", the marker that numVaciosPublico and parseaVacios test for; fecha and
   * fNacimiento stay null until a setPerfil overload or a setter fills them.
   */
  public Perfil() {
    this.textoLibrePublico="0";
    this.rangoEdad="0";
    this.aficiones="0";
    this.sexo="0"; this.pais="0"; this.estadoCivil="0"; this.nivelEstudios="0";
    this.nivelIngresos="0"; this.profesion="0"; this.idiomas="0"; this.hijos="0"; this.horoscopo="0";
    this.fumador="0"; this.tipoMusica="0"; this.tipoCine="0";
    this.usuarioTw="";
  }// end-Constructor    
    
  /**
   * A null message leaves every field unchanged. The text fields turn "S/D" into "", numeric
   * positions become their decimal text (sexo 3 becomes "3"), and list fields are copied as given.
   */
  public void setPerfil(SrvPdaPerfilPublico perfil){  
    if(perfil!=null) {  
      if (perfil.getTextoLibre().equals("S/D")) this.textoLibrePublico="";
      else textoLibrePublico=perfil.getTextoLibre();
      if (perfil.getUsuarioTwitter().equals("S/D")) this.usuarioTw="";
      else usuarioTw=perfil.getUsuarioTwitter();
      this.rangoEdad=String.valueOf(perfil.getRangoEdad());
      this.aficiones=perfil.getAficiones();
      this.sexo=String.valueOf(perfil.getSexo());
      this.pais=String.valueOf(perfil.getPais());
      this.estadoCivil=String.valueOf(perfil.getEstadoCivil());
      this.nivelEstudios=String.valueOf(perfil.getNivelEstudios());
      this.nivelIngresos=String.valueOf(perfil.getNivelIngresos());
      this.profesion=String.valueOf(perfil.getProfesion());
      this.idiomas=perfil.getIdiomas();
      this.hijos=String.valueOf(perfil.getHijos());     
      this.horoscopo=String.valueOf(perfil.getHoroscopo());
      this.fumador=String.valueOf(perfil.getFumador());
      this.tipoMusica=perfil.getTipoMusica();
      this.tipoCine=perfil.getTipoCine();
      this.fNacimiento=perfil.getFechaNacimiento();
      this.fecha=perfil.getFechaNacimientoStr();      
    }//end-if    
  }// end-setPerfil()
  
  /**
   * usuarioTw and textoPub must be non-null because equals is called on them; fNacimiento is
   * derived from fechaStr through Conversiones, so the two date fields are set together.
   */
  public void setPerfil(String usuarioTw,String textoPub, String fechaStr, String aficiones,
                        int sexo, int pais, int civil, int estudios, int ingresos, int profes, 
                        String idiomas, int hijos, int horosc, int fume, String musica, String cine){
                          
      if(usuarioTw.equals("S/D")) this.usuarioTw="";
      else this.usuarioTw=usuarioTw;
      if(textoPub.equals("S/D")) this.textoLibrePublico="";
      else this.textoLibrePublico=textoPub;
      this.fecha=fechaStr;
      this.fNacimiento=Conversiones.convertirStringAFecha(fechaStr);
      this.aficiones=aficiones;
      this.sexo=String.valueOf(sexo);
      this.pais=String.valueOf(pais);
      this.estadoCivil=String.valueOf(civil);
      this.nivelEstudios=String.valueOf(estudios);
      this.nivelIngresos=String.valueOf(ingresos);
      this.profesion=String.valueOf(profes);
      this.idiomas=idiomas;
      this.hijos=String.valueOf(hijos);     
      this.horoscopo=String.valueOf(horosc);
      this.fumador=String.valueOf(fume);
      this.tipoMusica=musica;
      this.tipoCine=cine;
                      
  }//end-setPerfil() con parametros sueltos
    
  /**
   * Replaces the markers with "" for editing or display. fecha must already be non-null, which
   * numVaciosPublico guarantees; hijos and fumador keep their "0".
   */
  public void parseaVacios(){
    if (textoLibrePublico.equals("S/D")) textoLibrePublico="";
    if(usuarioTw.equals("S/D")) this.usuarioTw="";
    if(fecha.equals("01/01/1900")) this.fecha="";
    if(aficiones.equals("0")) this.aficiones="";
    if(estadoCivil.equals("0")) this.estadoCivil="";
    if(horoscopo.equals("0")) this.horoscopo="";
    if(idiomas.equals("0")) this.idiomas="";
    if(nivelEstudios.equals("0")) this.nivelEstudios="";
    if(nivelIngresos.equals("0")) this.nivelIngresos="";
    if(pais.equals("0")) this.pais="";
    if(profesion.equals("0")) this.profesion="";
    if(rangoEdad.equals("0")) this.rangoEdad="";
    if(sexo.equals("0")) this.sexo="";
    if(tipoCine.equals("0")) this.tipoCine="";
    if(tipoMusica.equals("0")) this.tipoMusica="";
  }

  /**
   * Single-choice fields are looked up directly, so sexo "2" yields SEXO[2]. For tables whose
   * first entry inicializarVectores blanks, position "0" yields "". A position that is empty, not
   * numeric or past the end of its table throws.
   */
  public String[] getPerfilCampos(Activity atividad){

    // AFICIONES stands for all tables, since inicializarVectores fills them together.
    if(AFICIONES==null) inicializarVectores(atividad);

    // Pre-filled with "" so the += appends below start from an empty string rather than null.
    String [] perfil={"","","","","","","","","","","","","","","",""};
    
    perfil[USUARIOTW]=usuarioTw;  //posición usuario Twitter
    perfil[TEXTOLIBRE]=textoLibrePublico; //Texto libre
    perfil[EDAD]=fecha;  //recojo la fecha(String preparado)

    //Aficiones es una lista de posiciones separadas por comas
    perfil[AFICION]+=getCampos(aficiones,AFICIONES);
    
    perfil[SEX]=SEXO[Integer.valueOf(sexo)];
    perfil[PAIS]=PAISES[Integer.valueOf(pais)];
    perfil[CIVIL]=ESTADOCIVIL[Integer.valueOf(estadoCivil)];
    perfil[ESTUDIOS]=NIVELESTUDIOS[Integer.valueOf(nivelEstudios)];
    perfil[INGRESOS]=NIVELINGRESOS[Integer.valueOf(nivelIngresos)];
    perfil[PROFES]=PROFESION[Integer.valueOf(profesion)];
    //Idiomas es una lista de posiciones separadas por comas
    perfil[IDIOMA]+=getCampos(idiomas,IDIOMAS);
    
    // hijos is shown as its stored number rather than looked up in a table.
    perfil[HIJOS]=hijos;
    perfil[HOROSCOP]=HOROSCOPO[Integer.valueOf(horoscopo)];
    perfil[FUMA]=FUMADOR[Integer.valueOf(fumador)];

    //TipoMusica es una lista de posiciones separadas por comas
    perfil[MUSICA]=getCampos(tipoMusica,TIPOMUSICA);
    //TipoCine es una lista de posiciones separadas por comas
    perfil[CINE]=getCampos(tipoCine,TIPOCINE);        

    return perfil;    
  }    
  
  
/**
 * Maps a comma-separated list of positions to arrString entries; an empty string gives "". A comma
 * follows each entry except the last, and also except any entry whose position is "0". So "1,3"
 * gives arrString[1]+","+arrString[3], while "0,3" gives arrString[0]+arrString[3].
 */
public String getCampos(String str, String[] arrString) {

	String aux2 = "";
    // "".split(",") yields one empty element, so the guard below is what keeps Integer.valueOf
    // from receiving it.
    String [] aux = str.split(",");
    
    if(!str.equals("")){
    	
    	for(int i=0; i<aux.length; i++){    		
    		aux2+=arrString[Integer.valueOf(aux[i])];
    		if(!(i>=aux.length-1)) {
    			if(!aux[i].equals("0")) aux2+=",";
    		}
    	}    	    	
    }    
	return aux2;
}

  /**
   * Text fields count when "", positions when "0", and fecha when null or "01/01/1900", for at
   * most 13; sexo, rangoEdad, hijos and fumador never count. A null fecha is set to "01/01/1900",
   * which also makes a later parseaVacios call safe. A fresh Perfil gives 12: fecha, ten "0"
   * positions and the empty usuarioTw, since textoLibrePublico holds "0", not "".
   */
  public int numVaciosPublico(boolean registro) {

  int vacios = 0;

      if (this.textoLibrePublico.equals("")) { 
              vacios++;
              if (registro) this.textoLibrePublico = "";
      }
            
      if(this.fecha!=null){
         if(this.fecha.equals("01/01/1900")) vacios++;
        } 
        else {
            this.fecha="01/01/1900";vacios++;
        }

      if (this.aficiones.equals("0")) vacios++;
      if (this.sexo.equals("0")) {}
      if (this.pais.equals("0")) vacios++;
      if (this.estadoCivil.equals("0")) vacios++;
      if (this.nivelEstudios.equals("0")) vacios++;
      if (this.nivelIngresos.equals("0")) vacios++; 

      if (this.profesion.equals("0")) vacios++;
      if (this.idiomas.equals("0")) vacios++;
      if (this.horoscopo.equals("0")) vacios++;
      if (this.tipoMusica.equals("0")) vacios++;
          
      if (this.tipoCine.equals("0")) vacios++;
      if(this.usuarioTw.equals("")) {vacios++; if(registro) this.usuarioTw="";}

      return vacios;

  }// end-numVaciosPublico

  /**
   * Each call replaces the shared tables for all instances. Index 0 is set to "" in RANGOEDAD,
   * SEXO, PAISES, ESTADOCIVIL, NIVELESTUDIOS, NIVELINGRESOS, PROFESION and HOROSCOPO, so position
   * "0" renders blank there; the other five tables keep their first entry.
   */
  public void inicializarVectores(Activity atividad){
      RANGOEDAD = atividad.getResources().getStringArray(R.array.rangoEdadLista);
      RANGOEDAD[0] = "";
      
      AFICIONES = atividad.getResources().getStringArray(R.array.aficionesLista);
      
      SEXO = atividad.getResources().getStringArray(R.array.sexoLista);
      SEXO[0] = "";
      PAISES = atividad.getResources().getStringArray(R.array.paisLista);
      PAISES[0] = "";
      ESTADOCIVIL = atividad.getResources().getStringArray(R.array.estadoCivilLista);
      ESTADOCIVIL[0] = "";
      NIVELESTUDIOS = atividad.getResources().getStringArray(R.array.nivelEstudiosLista);
      NIVELESTUDIOS[0] = "";
      NIVELINGRESOS = atividad.getResources().getStringArray(R.array.nivelIngresosLista);
      NIVELINGRESOS[0] = "";
      PROFESION = atividad.getResources().getStringArray(R.array.profesionLista);
      PROFESION[0] = "";
      IDIOMAS = atividad.getResources().getStringArray(R.array.idiomasLista);
      
      HOROSCOPO = atividad.getResources().getStringArray(R.array.horoscopoLista);
      HOROSCOPO[0] = "";
      FUMADOR = atividad.getResources().getStringArray(R.array.fumadorLista);
      TIPOMUSICA = atividad.getResources().getStringArray(R.array.musicaLista);
      TIPOCINE = atividad.getResources().getStringArray(R.array.cineLista);
  }

  /*SETERS Y GETERS*/

  public String getRangoEdad() {
      return rangoEdad;
  }

  public String getAficiones() {
      return aficiones;
  }

  public String getSexo() {
      return sexo;
  }

  public String getPais() {
      return pais;
  }

  public String getEstadoCivil() {
      return estadoCivil;
  }

  public String getNivelEstudios() {
      return nivelEstudios;
  }

  public String getNivelIngresos() {
      return nivelIngresos;
  }

  public String getProfesion() {
      return profesion;
  }

  public String getIdiomas() {
      return idiomas;
  }

  public String getHijos() {
      return hijos;
  }

  public String getHoroscopo() {
      return horoscopo;
  }

  public String getFumador() {
      return fumador;
  }

  public String getTipoMusica() {
      return tipoMusica;
  }

  public String getTipoCine() {
      return tipoCine;
  }

  /**
   * Setters store values as given; single-choice fields must hold a decimal position within the
   * matching table for getPerfilCampos to succeed.
   */
  public void setRangoEdad(String rangoEdad) {
      this.rangoEdad = rangoEdad;
  }

  public void setAficiones(String aficiones) {
      this.aficiones = aficiones;
  }

  public void setSexo(String sexo) {
      this.sexo = sexo;
  }

  public void setPais(String pais) {
      this.pais = pais;
  }

  public void setEstadoCivil(String estadoCivil) {
      this.estadoCivil = estadoCivil;
  }

  public void setNivelEstudios(String nivelEstudios) {
      this.nivelEstudios = nivelEstudios;
  }

  public void setNivelIngresos(String nivelIngresos) {
      this.nivelIngresos = nivelIngresos;
  }

  public void setProfesion(String profesion) {
      this.profesion = profesion;
  }

  public void setIdiomas(String idiomas) {
      this.idiomas = idiomas;
  }

  public void setHijos(String hijos) {
      this.hijos = hijos;
  }

  public void setHoroscopo(String horoscopo) {
      this.horoscopo = horoscopo;
  }

  public void setFumador(String fumador) {
      this.fumador = fumador;
  }

  public void setTipoMusica(String tipoMusica) {
      this.tipoMusica = tipoMusica;
  }

  public void setTipoCine(String tipoCine) {
      this.tipoCine = tipoCine;
  }

  public String getTextoLibrePublico() {
      return textoLibrePublico;
  }

  public void setTextoLibrePublico(String textoLibrePublico) {
      this.textoLibrePublico = textoLibrePublico;
  }

  public String getUsuarioTw() {
      return usuarioTw;
  }

  public void setUsuarioTw(String usuarioTw) {
      this.usuarioTw = usuarioTw;
  }

  public Date getfNacimiento() {
		return fNacimiento;
  }

  public void setfNacimiento(Date fNacimiento) {
		this.fNacimiento = fNacimiento;
  }

  public String getFecha() {
		return fecha;
  }

  public void setFecha(String fecha) {
		this.fecha = fecha;
  }
}// end-CLASS PERFIL
