package br.gov.miterio.receita.rfb.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/** Folder, in the app's cache directory, of the images made for sharing. */
	public static final String PASTA_COMPARTILHAMENTO = "imagens";

	public static File gerarImagemParaCompatilhamento(View view, boolean fundoBranco) {
		return gerarImagemParaCompatilhamento(view, fundoBranco, null);
	}

	/**
	 * Draws the view (for a ScrollView, its whole content) below the optional header into a PNG
	 * in the cache folder PASTA_COMPARTILHAMENTO, and returns that file (null if it cannot be
	 * written). fundoBranco paints a white background first; otherwise what the views leave
	 * undrawn stays transparent.
	 */
	public static File gerarImagemParaCompatilhamento(View view, boolean fundoBranco, ViewGroup cabecalho) {
		// A ScrollView is only as tall as the screen; its child has the full content height.
		View conteudo = view instanceof ScrollView && ((ScrollView) view).getChildCount() > 0
				? ((ScrollView) view).getChildAt(0) : view;
		int alturaCabecalho = cabecalho != null ? cabecalho.getHeight() : 0;
		// The image is as wide as the wider of the header and the content.
		int largura = Math.max(conteudo.getWidth(), cabecalho != null ? cabecalho.getWidth() : 0);

		// createBitmap rejects a zero size, for example before layout, so the bitmap is at least
		// 1×1. A 1080 px width with a 200 px header and 1500 px of content gives 1080×1700 at 4
		// bytes per pixel, about 7.3 MB.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(largura, 1),
				Math.max(alturaCabecalho + conteudo.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (fundoBranco) {
			canvas.drawColor(Color.WHITE);
		}
		if (cabecalho != null) {
			cabecalho.draw(canvas);
			// Shifts the origin so the content starts right below the header.
			canvas.translate(0, alturaCabecalho);
		}
		conteudo.draw(canvas);

		File pasta = new File(view.getContext().getCacheDir(), PASTA_COMPARTILHAMENTO);
		// The file name is fixed, so each call overwrites the previous image.
		File arquivo = new File(pasta, "compartilhamento.png");
		try {
			// An existing folder is reused. If the folder cannot be created, the result is null.
			if (!pasta.isDirectory() && !pasta.mkdirs()) {
				return null;
			}
			try (FileOutputStream out = new FileOutputStream(arquivo)) {
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return arquivo;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null return; the bitmap is not needed once
			// compressed.
			bitmap.recycle();
		}
	}

	/**
	 * The file nome in the folder pasta of the shared Pictures directory, creating the folder; null
	 * if it cannot be created. type is the media type, 1 for an image, the only one callers ask.
	 */
	public static File getOutputMediaFile(int type, String pasta, String nome) {
		File diretorio = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), pasta);
		// An existing folder is reused. If the folder cannot be created, the result is null.
		if (!diretorio.isDirectory() && !diretorio.mkdirs()) {
			return null;
		}
		return new File(diretorio, nome);
	}

	/**
	 * Asks the media scanner to add the file to the gallery.
	 */
	@SuppressWarnings("deprecation")
	public static void adicionarNaGaleria(Context context, Uri uri) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}
}
