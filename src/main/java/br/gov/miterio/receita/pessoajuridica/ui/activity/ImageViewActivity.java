package br.gov.miterio.receita.pessoajuridica.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.pessoajuridica.R;
import br.gov.miterio.receita.pessoajuridica.ui.PessoaJuridicaApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image file named by the "filePath" extra (the registration proof) on the whole screen.
 */
public class ImageViewActivity extends AppCompatActivity {

    private Toolbar toolBar;

    @Override
    protected void attachBaseContext(final Context baseContext) {
        // The screen's resources come from the context returned here, so its strings follow the
        // locale that localeManager applies.
        super.attachBaseContext(PessoaJuridicaApplication.localeManager.setLocale(baseContext));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        initToolBar();

        // Read through a stream of our own: the file is decoded the same way, and closing it does
        // not depend on the framework's file-descriptor handling.
        Bitmap imagem = null;
        // A missing or unreadable file throws FileNotFoundException, which is an IOException, and
        // leaves imagem null.
        try (InputStream arquivo = new FileInputStream(getIntent().getStringExtra("filePath"))) {
            imagem = BitmapFactory.decodeStream(arquivo);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // decodeStream returns null for data it cannot decode. An unreadable file and a non-image
        // both end here: a toast, then the screen closes.
        if (imagem == null) {
            Toast.makeText(this, getString(R.string.erroAbrirComprovante), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.imageview_comprovante)).setImageBitmap(imagem);
    }

    protected void initToolBar() {
        toolBar = findViewById(R.id.toolbar);
        toolBar.setTitle(R.string.imageview_title_comprovante);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The back arrow behaves like the Back key.
        toolBar.setNavigationOnClickListener(v -> onBackPressed());
    }
}
