package elbeTia;

import selriVik.SrvPdaPerfilProfesional;

/**
 * Clase que almacena los datos del perfil profesional de los usuarios
 *
 */

public class PerfilProfesional {
    
  /**Atributo que almacena el nombre de la empresa del usuario.*/
  public String empresa;
    
  /**Atributo que almacena el sector profesional en el que opera el usuario.*/
  public String sector;
    
  /**Atributo que almacena el cargo profesional que el usuario ostenta.*/
  public String puestoActual;
  
  /**Atributo que almacena los estudios que el usuario posee.*/
  public String estudios;
    
  /**Atributo que almacena los puestos laborales que ostentó anteriormente.*/
  public String puestosAnteriores;
    
  /**Atributo que almacena las/la página web del usuario.*/
  public String webs;
  
  /**Atributo que almacena la zona (ciudad, provincia, etc) donde el usuario reside.*/
  public String zona;
    
  /**Atributo que almacena toda aquella información que el usuario desee indicar acerca de sí mismo en formato textual libre.*/
  public String textoLibre;
  
  /**Atributo que almacena el enlace completo de un perfil de linkedin que el usuario posea.*/
  public String enlaceLinkedin;
  
  /**Atributo que almacena el nombre de usuario de Twitter de la cuenta personal del usuario.*/
  public String usuarioTwitter;

  // CONSTRUCTORES /////////////////////////////////////////////////////////////////

  /**
   * Constructor por defecto.
   */
  public PerfilProfesional() {}

  /**
   * Constructor con parámetros.
   * @param empresa Nombre de la empresa del usuario.
   * @param sector Sector profesional en el que opera el usuario.
   * @param puestoActual Cargo profesional que el usuario ostenta.
   * @param estudios Estudios que el usuario posee.
   * @param puestosAnteriores Puestos laborales que ostentó anteriormente.
   * @param webs Página web del usuario.
   * @param zona Zona (ciudad, provincia, etc) donde el usuario reside.
   * @param textoLibre Información libre sobre el usuario.
   * @param enlaceLinkedin Enlace al perfil de Linkedin del usuario.
   * @param usuarioTwitter Usuario asociado a la cuenta de Twitter personal.
   */
  public PerfilProfesional(String empresa, String sector, String puestoActual, String estudios, 
                           String puestosAnteriores, String webs, String zona, String textoLibre,
                           String enlaceLinkedin, String usuarioTwitter) {    

    // Values are stored as given, including null and the "S/D" placeholder. parsearVacios clears
    // the placeholder.
    this.empresa = empresa;
    this.sector = sector;
    this.puestoActual = puestoActual;
    this.estudios = estudios;
    this.puestosAnteriores = puestosAnteriores;
    this.webs = webs;
    this.zona = zona;
    this.textoLibre = textoLibre;
    this.enlaceLinkedin = enlaceLinkedin;
    this.usuarioTwitter = usuarioTwitter;
  }

  /**
   * Constructor con parámetros SrvPdaPerfilProfesional.
   * @param p Mensaje con los datos del perfil profesional.
   */
  public PerfilProfesional(SrvPdaPerfilProfesional p){
    // Copies every field from the message unchanged, so p must not be null. "S/D" placeholders
    // remain until parsearVacios is called.
    this.empresa=p.getEmpresa();
    this.sector=p.getSector();
    this.puestoActual=p.getPuestoActual();
    this.estudios=p.getEstudios();
    this.puestosAnteriores=p.getPuestosAnteriores();
    this.webs=p.getWebs();
    this.zona=p.getZona();
    this.textoLibre=p.getTextoLibre();
    this.enlaceLinkedin=p.getEnlaceLinkedin();
    this.usuarioTwitter=p.getUsuarioTwitter();
  }
  
  /**
   * Replaces the "S/D" placeholder with an empty string in every field. Each field must be
   * non-null. An object from the default constructor therefore throws NullPointerException here
   * until all ten fields are assigned.
   */
  public void parsearVacios(){
    if(this.empresa.equals("S/D")) this.empresa="";
    if(this.sector.equals("S/D")) this.sector="";
    if(this.puestoActual.equals("S/D")) this.puestoActual="";
    if(this.estudios.equals("S/D")) this.estudios="";
    if(this.puestosAnteriores.equals("S/D")) this.puestosAnteriores="";
    if(this.webs.equals("S/D")) this.webs="";
    if(this.zona.equals("S/D")) this.zona="";
    if(this.textoLibre.equals("S/D")) this.textoLibre="";
    if(this.enlaceLinkedin.equals("S/D")) this.enlaceLinkedin="";
    if(this.usuarioTwitter.equals("S/D")) this.usuarioTwitter="";
  }
  
}// end-CLASS PerfilProfesional.java
