package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 *Clase que nos transforma un registro usuario_tarjeta en una sola cadena con formato ASN.1 y su correspondiente paso inverso
 */

public class SrvPdaUsuarioQueRecibeLaTarjeta {

	
	/**
	 * Tag bytes for this message. Each must be distinct, and the same field name maps to different
	 * bytes in the other messages.
	 */
	private final byte ALIAS_TAG=(byte)(0x85);
	private final byte FOTO_TAG=(byte)(0x84);
	private final byte NOMBRE_TAG=(byte)(0x83);
	private final byte FECHA_RECIBIDA_TAG=(byte)(0x88);
	private final byte ESTADO_TAG=(byte)(0x81);
	private final byte NUM_VECES_VISUALIZADA_TAG=(byte)(0x82);
	private final byte IDX_USUARIO_TAG=(byte)(0x89);
	
	/**
	 * The three integer fields are VariableEntero and are decoded from a Byte[] rather than the
	 * byte[] array.
	 */
	private VariableString _alias;
	private VariableString _foto;
	private VariableString _nombre;
	private VariableString _fechaRecibida;
	private VariableEntero _estado;
	private VariableEntero _numVecesVisualizada;
	private VariableEntero _idxUsuario;
	
	public SrvPdaUsuarioQueRecibeLaTarjeta(){
		this._alias = new VariableString();
		this._foto = new VariableString();
		this._nombre = new VariableString();
		this._fechaRecibida = new VariableString();
		this._estado = new VariableEntero();
		this._numVecesVisualizada = new VariableEntero();
		this._idxUsuario = new VariableEntero();
	}
	
	/**
	 * Values are stored as given. A null string or Integer.MIN_VALUE is not rejected here.
	 */
	public SrvPdaUsuarioQueRecibeLaTarjeta(String pAlias,String pFoto,String pNombre,String pFechaRecibida,int pEstado,int pNumVecesVisualizada,int pIdxUsuario){
		this._alias = new VariableString();
		this._foto = new VariableString();
		this._nombre = new VariableString();
		this._fechaRecibida = new VariableString();
		this._estado = new VariableEntero();
		this._numVecesVisualizada = new VariableEntero();
		this._idxUsuario = new VariableEntero();
		this._alias.setValorString(pAlias);
		this._foto.setValorString(pFoto);
		this._nombre.setValorString(pNombre);
		this._fechaRecibida.setValorString(pFechaRecibida);
		this._estado.setValorEntero(pEstado);
		this._numVecesVisualizada.setValorEntero(pNumVecesVisualizada);
		this._idxUsuario.setValorEntero(pIdxUsuario);				
	}
	
	public void setAlias (String pAlias) {
		this._alias.setValorString(pAlias);
	}
	
	public String getAlias(){
		return this._alias.getValorString();
	}
	
	public void setFoto (String pFoto){
		this._foto.setValorString(pFoto);
	}
	
	public String getFoto (){
		return this._foto.getValorString();
	}
	
	public void setNombre (String pNombre) {
		this._nombre.setValorString(pNombre);
	}
	
	public String getNombre(){
		return this._nombre.getValorString();
	}
	
	public void setFechaRecibida(String pFechaRecibida){
		this._fechaRecibida.setValorString(pFechaRecibida);
	}
	
	public String getFechaRecibida(){
		return this._fechaRecibida.getValorString();
	}
	
	public void setEstado(int pEstado){
		this._estado.setValorEntero(pEstado);
	}
	
	public int getEstado(){
		return this._estado.getValorEntero();
	}
	
	public void setNumVecesVisualizada (int pNumVecesVisualizada){
		this._numVecesVisualizada.setValorEntero(pNumVecesVisualizada);
	}
	
	public int getNumVecesVisualizada (){
		return this._numVecesVisualizada.getValorEntero();
	}
	
	public void setIdxUsuario (int pIdxUsuario) {
		this._idxUsuario.setValorEntero(pIdxUsuario);
	}
	
	public int getIdxUsuario (){
		return this._idxUsuario.getValorEntero();
	}
	
	public void modificarDatos(String pAlias,String pFoto,String pNombre,String pFechaRecibida,int pEstado,int pNumVecesVisualizada,int pIdxUsuario){
		this._alias.setValorString(pAlias);
		this._foto.setValorString(pFoto);
		this._nombre.setValorString(pNombre);
		this._fechaRecibida.setValorString(pFechaRecibida);
		this._estado.setValorEntero(pEstado);
		this._numVecesVisualizada.setValorEntero(pNumVecesVisualizada);
		this._idxUsuario.setValorEntero(pIdxUsuario);
	}
	
	/**
	 * Transformamos en una cadena ASN.1 los atributos de la clase, devuelve null si no hay nada que codificar
	 */
	private byte[] encode (){

		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();                         		
		this._alias.encode(dest, ALIAS_TAG);
		this._foto.encode(dest, FOTO_TAG);
		this._nombre.encode(dest, NOMBRE_TAG);
		this._fechaRecibida.encode(dest, FECHA_RECIBIDA_TAG);
		this._estado.encode(dest, ESTADO_TAG);
		this._numVecesVisualizada.encode(dest, NUM_VECES_VISUALIZADA_TAG);
		this._idxUsuario.encode(dest, IDX_USUARIO_TAG);
		if (dest.size()==0)
			destCod=null;
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)(0x1a));
			destCod=Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;       

	}
	
	/**
	 * Encode con el numero de mensaje
	 * @param numMensaje numero de mensaje que se anade a la cabecera
	 * @return el mensaje codificado con su numero de mensaje
	 */
	public byte[] encodeConNumeroDeMensaje (int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);                                

	}

	/**
	 * Decode que llama al verdadero metodo particular y comprueba que no haya ningun atributo de la clase a null
	 * @param dest	El mensaje codificado en ASN.1, ordenado en TLV
	 * @return True si todo va bien, false si ha fallado algo por el medio o falta algun valor
	 */
	
	public boolean decode (byte[] dest){

		// Any exception during parsing gives false, such as an index past the end of dest. Fields
		// already overwritten are not restored.
		boolean todoOk = false;
		try{          			
			todoOk= this.decodeASN(dest);	
			if (todoOk){
				todoOk=this.comprobarNulos();
			}
		}catch(Exception e){

		}
		return todoOk ;
	}

	private boolean decodeASN (byte[] dest){
		boolean todoOk = true;

		// Every decoder moves the same cursor in this one-element list. Contents start right after
		// the length read at byte 6.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(Integer.valueOf(off));

		int longitudMensaje= ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);                                               
		int offsetInicial = offset.get(0).intValue();

		//Copia en Byte[] que usan los decode de VariableEntero
		Byte[] destBytes=new Byte[dest.length];
		for (int i=0;i<dest.length;i++)
			destBytes[i]=Byte.valueOf(dest[i]);

		while (offset.get(0).intValue()<longitudMensaje+offsetInicial){
			todoOk=true;

			byte tag = dest[offset.get(0).intValue()];
			offset.set(0,offset.get(0).intValue()+1);

			// Flat else-if chain despite the indentation; the trailing else skips any tag not
			// listed. The integer fields read from destBytes and the string fields from dest.
			if (tag==(byte)ALIAS_TAG)
				todoOk = this._alias.decode(dest, offset);
			else if(tag==(byte)FOTO_TAG)
					todoOk = this._foto.decode(dest, offset);
				else if(tag==(byte)NOMBRE_TAG)
						todoOk = this._nombre.decode(dest, offset);
					else if(tag==(byte)FECHA_RECIBIDA_TAG)
							todoOk=this._fechaRecibida.decode(dest, offset);
						else if(tag==(byte)ESTADO_TAG)
								todoOk=this._estado.decode(destBytes, offset);
							else if(tag==(byte)NUM_VECES_VISUALIZADA_TAG)
									todoOk=this._numVecesVisualizada.decode(destBytes, offset);
								else if(tag==(byte)IDX_USUARIO_TAG)
									todoOk=this._idxUsuario.decode(destBytes, offset);
			else 
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			
			// Stops at the first failed field, and fields already decoded keep their new values.
			if (!todoOk)
				break;

		}

		return todoOk;
	}

	/**
	 * A field whose tag did not appear keeps the value it had before decode, so on a reused object
	 * this can pass without that field being received.
	 */
	private boolean comprobarNulos(){
		/*Se irá comprobando que no está en NULL ninguna variable. Este método
		 * sólo se llama desde decode, tras decodeASN*/
		if (this._alias.getValorString()==null)
			return false;
		if (this._foto.getValorString()==null)
			return false;
		if(this._nombre.getValorString()==null)
			return false;
		if(this._fechaRecibida.getValorString()==null)
			return false;
		// Integer.MIN_VALUE marks a missing integer, so a real MIN_VALUE for _estado,
		// _numVecesVisualizada or _idxUsuario is rejected as absent.
		if (this._estado.getValorEntero()==Integer.MIN_VALUE)
				return false;
		if (this._numVecesVisualizada.getValorEntero()==Integer.MIN_VALUE)
			return false;
		if (this._idxUsuario.getValorEntero()==Integer.MIN_VALUE)
			return false;
		return true;
	}
	
	
}
