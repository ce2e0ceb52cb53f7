/*
 * Carries one question row between Android components as a Parcelable. writeToParcel writes the
 * ten fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. Any field added or moved must therefore change in both places together.
 * toString returns only the question text.
 */
package br.gov.miterio.receita.perguntas.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PerguntasParcelable implements Parcelable {
	public long id;
	public int ordemTopico;
	public int ordemSubtopico;
	public String topico;
	public String subTopico;
	public String pergunta;
	public String resposta;
	public String relacoes;
	public String enquadramento;
	public int favorito;

	public PerguntasParcelable() {

	}

	public PerguntasParcelable(long id, int ordemTopico, int ordemSubtopico,
			String topico, String subTopico, String pergunta, String resposta,
			String relacoes, String enquadramento, int favorito) {
		super();
		this.id = id;
		this.ordemTopico = ordemTopico;
		this.ordemSubtopico = ordemSubtopico;
		this.topico = topico;
		this.subTopico = subTopico;
		this.pergunta = pergunta;
		this.resposta = resposta;
		this.relacoes = relacoes;
		this.enquadramento = enquadramento;
		this.favorito = favorito;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags to report.
		return 0;
	}

	@Override
	public String toString() {
		return pergunta;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(ordemTopico);
		dest.writeInt(ordemSubtopico);
		dest.writeString(topico);
		dest.writeString(subTopico);
		dest.writeString(pergunta);
		dest.writeString(resposta);
		dest.writeString(relacoes);
		dest.writeString(enquadramento);
		dest.writeInt(favorito);
	}

	/**
	 * Android locates this static CREATOR field to rebuild instances; newArray supplies typed
	 * arrays of the requested size.
	 */
	public static final Parcelable.Creator<PerguntasParcelable> CREATOR = new Parcelable.Creator<PerguntasParcelable>() {

		@Override
		public PerguntasParcelable createFromParcel(Parcel source) {
			return new PerguntasParcelable(source);
		}

		@Override
		public PerguntasParcelable[] newArray(int size) {
			return new PerguntasParcelable[size];
		}

	};

	/**
	 * The read order must mirror writeToParcel exactly, or values shift into the wrong fields.
	 */
	protected PerguntasParcelable(Parcel in) {
		id = in.readLong();
		ordemTopico = in.readInt();
		ordemSubtopico = in.readInt();
		topico = in.readString();
		subTopico = in.readString();
		pergunta = in.readString();
		resposta = in.readString();
		relacoes = in.readString();
		enquadramento = in.readString();
		favorito = in.readInt();
	}

}
