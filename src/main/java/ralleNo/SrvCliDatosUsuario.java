/*
 * Carries a user's profile and entry data as eleven tagged fields and converts it to and from a
 * byte message. The values live in VariableString and VariableEntero holders, which are filled by
 * the constructors, by modificarDatos, or by decode from received bytes, and the getters read them
 * back. encodeConNumeroDeMensaje has each holder append itself under its tag, passes the list to
 * addTagAndLength with byte 67, and hands the array to CabeceraMensaje. decode walks the tagged
 * fields from index 6 onward, then requires every field except tipoEntradaASala to be present.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;
import java.util.Date;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

public class SrvCliDatosUsuario {
	/**
	 * Tag bytes that label each field in the stream: encode writes with them and decodeASN matches
	 * on them, so a change here must be made on both the sending and receiving side. They must
	 * stay distinct within this class, or the first matching branch in decodeASN would take every
	 * field that shares a value.
	 */
	private final byte ALIAS_TAG=-127; 
	private final byte FOTO_TAG=-126;
	private final byte NOMBRE_TAG=-125;
	private final byte EMPRESA_TAG=-124; 
	private final byte CARGO_TAG=-123; 
	private final byte PERFIL_VISIBLE_TAG=-116;
	private final byte ID_ENTRADA_TAG=-120; 
	private final byte FECHA_ENTRADA_TAG=-118;
	private final byte TIEMPO_EN_SEG_TAG=-115;
	private final byte TIPO_ENTRADA_A_SALA_TAG=-128;
	private final byte TIPO_STAFF_TAG=-102;
	
	private VariableString alias;
	private VariableString foto;
	private VariableString nombre;
	private VariableString empresa;
	private VariableString cargo;
	private VariableEntero perfilVisible;
	private VariableEntero idEntrada;
	/**
	 * The entry date is kept as the text made by Conversiones.convertirFechaAStringConHora.
	 * getFechaEntrada parses that text back into a Date, and getFechaEntradaStr returns it
	 * unchanged.
	 */
	private VariableString fechaEntrada;
	private VariableEntero tiempoEnSeg;
	private VariableEntero tipoEntradaASala;
	private VariableEntero tipoStaff;
	
	/**
	 * Leaves every holder unfilled, ready for decode to fill it from a received message.
	 */
	public SrvCliDatosUsuario(){
		alias=new VariableString();
		foto=new VariableString();
		nombre=new VariableString();
		empresa=new VariableString();
		cargo=new VariableString();
		perfilVisible=new VariableEntero();
		idEntrada=new VariableEntero();
		fechaEntrada=new VariableString();
		tiempoEnSeg=new VariableEntero();
		tipoEntradaASala=new VariableEntero();
		tipoStaff = new VariableEntero();
	}
	
	public SrvCliDatosUsuario(String pAlias, String pFoto, String pNombre, String pEmpresa, String pCargo,
							int pPerfilVisible, int pIdEntrada, Date pFechaEntrada, int pTiempoEnSeg,
							int pTipoEntradaASala, int pTipoStaff){
		alias=new VariableString();
		alias.setValorString(pAlias);
		foto=new VariableString();
		foto.setValorString(pFoto);
		nombre=new VariableString();
		nombre.setValorString(pNombre);
		empresa=new VariableString();
		empresa.setValorString(pEmpresa);
		cargo=new VariableString();
		cargo.setValorString(pCargo);
		perfilVisible=new VariableEntero();
		perfilVisible.setValorEntero(pPerfilVisible);
		idEntrada=new VariableEntero();
		idEntrada.setValorEntero(pIdEntrada);
		fechaEntrada=new VariableString();
		// The Date is stored through its text form, so fechaEntrada is encoded as a string field
		// like alias or nombre.
		fechaEntrada.setValorString(Conversiones.convertirFechaAStringConHora(pFechaEntrada));
		tiempoEnSeg=new VariableEntero();
		tiempoEnSeg.setValorEntero(pTiempoEnSeg);
		tipoEntradaASala=new VariableEntero();
		tipoEntradaASala.setValorEntero(pTipoEntradaASala);
		tipoStaff=new VariableEntero();
		tipoStaff.setValorEntero(pTipoStaff);
	}
	
	
	public String getAlias() {
		return alias.getValorString();
	}

	public String getFoto() {
		return foto.getValorString();
	}

	public String getNombre() {
		return nombre.getValorString();
	}

	public String getEmpresa() {
		return empresa.getValorString();
	}

	public String getCargo() {
		return cargo.getValorString();
	}

	public int getPerfilVisible() {
		return perfilVisible.getValorEntero();
	}
	
	public int getIdEntrada() {
		return idEntrada.getValorEntero();
	}
	
	public Date getFechaEntrada() {
		return Conversiones.convertirStringAFechaConHora(fechaEntrada.getValorString());
	}
	
	public String getFechaEntradaStr(){
		return fechaEntrada.getValorString();
	}
	
	public int getTiempoEnSeg() {
		return tiempoEnSeg.getValorEntero();
	}
	
	/**
	 * Falls back to NORMAL when the stored value is Integer.MIN_VALUE, the value comprobarNulos
	 * treats as unset. This is the one field comprobarNulos does not require, so a decoded message
	 * can lack it. The catch also returns NORMAL if getValorEntero throws.
	 */
	public int getTipoEntradaASala(){
		int t = Enumerados.TipoEntradaASala.NORMAL.valor;
		if (tipoEntradaASala.getValorEntero()>Integer.MIN_VALUE){
			try{
				t = tipoEntradaASala.getValorEntero();
			}catch(Exception e){
				t = Enumerados.TipoEntradaASala.NORMAL.valor;
			}
		}
		return t;
	}
	
	/**
	 * There is no MIN_VALUE check here, unlike getTipoEntradaASala. comprobarNulos requires
	 * tipoStaff, so after a successful decode it holds a value other than MIN_VALUE. NO_STAFF
	 * comes back only when getValorEntero throws.
	 */
	public int getTipoStaff(){
		int t = Enumerados.TipoStaff.NO_STAFF.valor;
		try{
			t = tipoStaff.getValorEntero();
		}catch(Exception e){
			t = Enumerados.TipoStaff.NO_STAFF.valor;
		}
		return t;
	}
	
	/**
	 * Writes into the existing holders instead of creating new ones, so a later encode sends the
	 * new values.
	 */
	public void modificarDatos(String pAlias, String pFoto, String pNombre, String pEmpresa, String pCargo,
							   int pPerfilVisible, int pIdEntrada, Date pFechaEntrada, int pTiempoEnSeg,
							   int pTipoEntradaASala, int pTipoStaff){
		alias.setValorString(pAlias);
		foto.setValorString(pFoto);
		nombre.setValorString(pNombre);
		empresa.setValorString(pEmpresa);
		cargo.setValorString(pCargo);
		perfilVisible.setValorEntero(pPerfilVisible);
		idEntrada.setValorEntero(pIdEntrada);
		fechaEntrada.setValorString(Conversiones.convertirFechaAStringConHora(pFechaEntrada));
		tiempoEnSeg.setValorEntero(pTiempoEnSeg);
		tipoEntradaASala.setValorEntero(pTipoEntradaASala);
		tipoStaff.setValorEntero(pTipoStaff);
	}

	
	
	/**
	 * Each holder appends its own tag and value to dest. The order of these calls does not affect
	 * decoding, because decodeASN dispatches on the tag. Returns null when nothing was appended;
	 * otherwise it wraps the list through addTagAndLength with byte 67 and copies it into a byte
	 * array.
	 */
	private byte[] encode(){
		ArrayList<Byte> dest = new ArrayList<Byte>();
		byte[] destCod;
		alias.encode(dest,ALIAS_TAG);
		foto.encode(dest,FOTO_TAG);
		nombre.encode(dest,NOMBRE_TAG);
		empresa.encode(dest,EMPRESA_TAG);
		cargo.encode(dest,CARGO_TAG);
		perfilVisible.encode(dest,PERFIL_VISIBLE_TAG);
		idEntrada.encode(dest,ID_ENTRADA_TAG);
		fechaEntrada.encode(dest,FECHA_ENTRADA_TAG);
		tiempoEnSeg.encode(dest,TIEMPO_EN_SEG_TAG);
		tipoEntradaASala.encode(dest,TIPO_ENTRADA_A_SALA_TAG);
		tipoStaff.encode(dest,TIPO_STAFF_TAG);
		
		if(dest.size()==0){
			destCod=null;
		}else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)67);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		
		return destCod;
	}

	/**
	 * When no field wrote anything, encode returns null and that null goes straight to
	 * anadirNumMensajeAMensaje.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		byte [] dest=encode();
		return CabeceraMensaje.anadirNumMensajeAMensaje(dest, numMensaje);
	}
	
	/**
	 * Returns false when a field's decode fails, when any exception is thrown (for example a read
	 * past the end of the array), or when a required field is still unset afterwards.
	 */
	public boolean decode(byte [] dest) {
		boolean todoOk=false;

		try{
			todoOk=decodeASN(dest);
			
			if (todoOk) {
				todoOk = comprobarNulos();
			}
		}catch(Exception e){
			todoOk=false;
		}

		return todoOk;
	}

	private boolean decodeASN(byte [] dest) {
		boolean todoOk=true;
		// Reading starts at index 6, and the bytes before it are not examined here. offset is a
		// one-element list so that the decoder calls can advance one shared position.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		// decodeBERLenght reads the body length and moves offset past it, so offsetInicial marks
		// the first field. Example: if reading the length moves offset from 6 to 7 and returns 20,
		// the loop runs while offset is below 27.
		int longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial=offset.get(0);
		// Integer holders decode from this boxed Byte[] copy, while string holders take the raw
		// byte[], as their decode calls below show.
		Byte [] dest1 = new Byte[dest.length];
		for (int i= 0; i < dest.length; i++){
			dest1[i]=dest[i];
		}
		byte tag;
		while (offset.get(0)<offsetInicial+longitudMensaje){
			todoOk=true;
			// The tag byte is consumed here, so each holder's decode starts just after it.
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			if (tag==ALIAS_TAG){
				todoOk=alias.decode(dest, offset);
			}
			else if (tag==FOTO_TAG){
				todoOk=foto.decode(dest, offset);
			}
			else if (tag==NOMBRE_TAG){
				todoOk=nombre.decode(dest, offset);
			}
			else if (tag==EMPRESA_TAG){
				todoOk=empresa.decode(dest, offset);
			}
			else if (tag==CARGO_TAG){
				todoOk=cargo.decode(dest, offset);
			}
			else if (tag==PERFIL_VISIBLE_TAG){
				todoOk=perfilVisible.decode(dest1, offset);
			}
			else if (tag==ID_ENTRADA_TAG){
				todoOk=idEntrada.decode(dest1, offset);
			}
			else if (tag==FECHA_ENTRADA_TAG){
				todoOk=fechaEntrada.decode(dest, offset);
			}
			else if (tag==TIEMPO_EN_SEG_TAG){
				todoOk=tiempoEnSeg.decode(dest1, offset);
			}
			else if (tag==TIPO_ENTRADA_A_SALA_TAG){
				todoOk=tipoEntradaASala.decode(dest1, offset);
			}
			else if (tag==TIPO_STAFF_TAG){
				todoOk=tipoStaff.decode(dest1, offset);
			}
			else{
				// Tags not listed above are passed over through bypassTag instead of being
				// rejected.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);	
			}
			if (!todoOk){
				break;
			}
		}
		
		return	todoOk;
	}

	/**
	 * Integer.MIN_VALUE marks an unset integer and null marks an unset string. tipoEntradaASala is
	 * left out, so a message without it still passes.
	 */
	private boolean comprobarNulos(){
		boolean OK=false;
		
		if ((alias.getValorString()!=null)&&
			(foto.getValorString()!=null)&&
			(nombre.getValorString()!=null)&&
			(empresa.getValorString()!=null)&&
			(cargo.getValorString()!=null)&&
			(perfilVisible.getValorEntero()!=Integer.MIN_VALUE)&&
			(idEntrada.getValorEntero()!=Integer.MIN_VALUE)&&
			(fechaEntrada.getValorString()!=null)&&
			(tiempoEnSeg.getValorEntero()!=Integer.MIN_VALUE)&&
			(tipoStaff.getValorEntero()!=Integer.MIN_VALUE))
		{OK=true;}
		return OK;
	}
}
