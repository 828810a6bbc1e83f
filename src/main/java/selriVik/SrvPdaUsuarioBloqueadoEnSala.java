/*
 * Holds a blocked user's alias, photo and remaining-time strings and converts them to and from a
 * tagged byte message. encode writes each field under its own tag and wraps the result with tag
 * 0x34 and its length; encodeConNumeroDeMensaje then hands it to CabeceraMensaje. decode runs
 * decodeASN and then comprobarNulos, so a message lacking any of the three fields is rejected.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableString;

import java.util.ArrayList;

public class SrvPdaUsuarioBloqueadoEnSala {
	
	private final byte ALIAS_TAG= (byte)(0x88);
	private final byte FOTO_TAG= (byte)(0x80);
	private final byte TIEMPO_RESTANTE_PARA_DESBLOQUEO_TAG=(byte)(0x8A);
				
	private VariableString alias;
	private VariableString foto;
	private VariableString tiempoRestanteParaDesbloqueo;


	public SrvPdaUsuarioBloqueadoEnSala(){
		super();
		this.alias=new VariableString();	
		this.foto=new VariableString();	
		this.tiempoRestanteParaDesbloqueo=new VariableString();
	}

	public SrvPdaUsuarioBloqueadoEnSala(String pAlias, String pFoto,String tiempo){
		super();
		this.alias=new VariableString();	
		this.foto=new VariableString();	
		this.tiempoRestanteParaDesbloqueo=new VariableString();
		this.alias.setValorString(pAlias);
		this.foto.setValorString(pFoto);
		this.tiempoRestanteParaDesbloqueo.setValorString(tiempo);
	}
	
	
	public String getAlias(){
		return this.alias.getValorString();
	}
	
	public String getFoto(){
		return this.foto.getValorString();
	}
	
	public String getTiempoRestanteParaDesbloqueo(){
		return this.tiempoRestanteParaDesbloqueo.getValorString();
	}

	public byte[] encode (){

		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();                         		
		this.alias.encode(dest, ALIAS_TAG);
		this.foto.encode(dest, FOTO_TAG);
		this.tiempoRestanteParaDesbloqueo.encode(dest,TIEMPO_RESTANTE_PARA_DESBLOQUEO_TAG);
		// When no field wrote any bytes the method returns null instead of an empty frame, and
		// encodeConNumeroDeMensaje passes that null on to CabeceraMensaje.
		if (dest.size()==0)
			destCod=null;
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)(0x34));
			destCod=Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;       

	}



	public byte[] encodeConNumeroDeMensaje (int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);                                

	}

	/**
	 * Any exception raised while parsing, such as an index past the end of a short array, is
	 * swallowed and reported as false.
	 */
	public boolean decode (byte[] dest){

		boolean todoOk = false;
		try{          			
			todoOk=decodeASN(dest);
			if(todoOk){
				todoOk=this.comprobarNulos();
			}
		}catch(Exception e){

		}
		return todoOk;
	}

	private boolean decodeASN (byte[] dest){
		boolean todoOk = true;

		int of = 6;
		// A one-element list serves as a mutable cursor that the length decoder and each field
		// decoder share, so each pass of the loop starts where the previous field ended.
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(Integer.valueOf((int)of));

		int longitudMensaje= ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);                                               
		int offsetInicial = offset.get(0).intValue();

		Byte[] destBytes=new Byte[dest.length];
		for (int i=0;i<dest.length;i++)
			destBytes[i]=Byte.valueOf(dest[i]);

		// Fields are read until the cursor reaches offsetInicial plus the decoded length. For
		// example, a length of 20 with the cursor at 8 stops at 28. Unknown tags are skipped, and
		// the first failing field ends the loop with false.
		while (offset.get(0).intValue()<longitudMensaje+offsetInicial){
			todoOk=true;

			byte tag = dest[offset.get(0).intValue()];
			offset.set(0,offset.get(0).intValue()+1);

			if (tag==(byte)ALIAS_TAG)	
				todoOk=alias.decode(dest, offset);
			else if(tag==(byte)FOTO_TAG)
				todoOk=foto.decode(dest, offset);
			else if(tag==(byte)TIEMPO_RESTANTE_PARA_DESBLOQUEO_TAG)
				todoOk=tiempoRestanteParaDesbloqueo.decode(dest,offset);
			else 
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			
			if (!todoOk)
				break;

		}

		return todoOk;
	}

	private boolean comprobarNulos(){
		/*Se irá comprobando que no está en NULL ninguna variable. Este método
		 * sólo se llama desde decode, tras decodeASN*/
		if (this.alias.getValorString()==null)
			return false;
		if (this.foto.getValorString()==null)
			return false;
		if(this.tiempoRestanteParaDesbloqueo.getValorString()==null)
			return false;
		return true;
	}
}
