#!/usr/bin/env python3
# Generator of the app's seed data: writes src/main/assets/perguntas.txt and the SQLite file
# src/main/assets/ready (copied into database.sqlite at first start) from the same rows.
# Run from anywhere: python3 stubs/data/make_ready.py
import os
import sqlite3

ASSETS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "..", "src", "main", "assets")
DATABASE_VERSION = 6  # manifest meta-data DATABASE_VERSION

# Perguntas.CREATE_VIRTUAL_PERGUNTAS and Perguntas.INSERT_PERGUNTAS, as the app runs them
CREATE_PERGUNTAS = ("CREATE VIRTUAL TABLE Perguntas USING FTS3 (ordemTopico, ordemSubtopico, topico, subTopico, "
                    "pergunta, resposta, relacoes, enquadramento, idioma, favorito);")
INSERT_PERGUNTAS = ("INSERT INTO Perguntas (ordemTopico, topico, ordemSubtopico, subTopico, pergunta, resposta, "
                    "relacoes, enquadramento, idioma, favorito)")

# Tables of the ORM models: table = class simple name, _id plus the stored public fields
# (Date as INTEGER millis). Cnae is read by docid, so it is an FTS table.
SCHEMA = [
    "CREATE TABLE SituacaoCadastralCNPJ (_id INTEGER PRIMARY KEY AUTOINCREMENT, cnpj TEXT, nomeEmpresarial TEXT, "
    "naoLido INTEGER NOT NULL DEFAULT (0), dataConsulta INTEGER, acompanhamento INTEGER NOT NULL DEFAULT (0), "
    "comprovante TEXT, situacaoCadastral TEXT)",
    "CREATE TABLE ConsultaSolicitacao (_id INTEGER PRIMARY KEY AUTOINCREMENT, recibo TEXT, identificacao TEXT, "
    "nomeSolicitacao TEXT, dataConsulta TEXT, horaConsulta TEXT, acompanhamento INTEGER NOT NULL DEFAULT (0), "
    "codigoAcesso TEXT, naoLido INTEGER NOT NULL DEFAULT (0))",
    "CREATE VIRTUAL TABLE Cnae USING FTS3 (codigo, descricao, favorito)",
    CREATE_PERGUNTAS,
]

# CNAE descriptions, upper case (Cnae.obterCnae upper-cases the typed word before LIKE)
VAREJISTA = [
    "MERCADORIAS EM GERAL COM PREDOMINÂNCIA DE ALIMENTOS", "HORTIFRUTIGRANJEIROS", "CARNES - AÇOUGUES",
    "LATICÍNIOS E FRIOS", "DOCES, BALAS E BOMBONS", "BEBIDAS", "PRODUTOS DE PADARIA E CONFEITARIA",
    "PRODUTOS NATURAIS E DIETÉTICOS", "PRODUTOS FARMACÊUTICOS SEM MANIPULAÇÃO DE FÓRMULAS",
    "COSMÉTICOS E PERFUMARIA", "ARTIGOS DE ÓPTICA", "ARTIGOS DO VESTUÁRIO E ACESSÓRIOS", "CALÇADOS",
    "ARTIGOS DE VIAGEM", "TECIDOS", "ARTIGOS DE ARMARINHO", "ARTIGOS DE CAMA, MESA E BANHO", "MÓVEIS",
    "ELETRODOMÉSTICOS E EQUIPAMENTOS DE ÁUDIO E VÍDEO", "EQUIPAMENTOS DE INFORMÁTICA",
    "EQUIPAMENTOS DE TELEFONIA E COMUNICAÇÃO", "LIVROS", "JORNAIS E REVISTAS", "ARTIGOS DE PAPELARIA",
    "BRINQUEDOS E ARTIGOS RECREATIVOS", "ARTIGOS ESPORTIVOS", "BICICLETAS E TRICICLOS", "INSTRUMENTOS MUSICAIS",
    "ARTIGOS DE RELOJOARIA", "ARTIGOS DE JOALHERIA", "MATERIAL DE CONSTRUÇÃO EM GERAL", "FERRAGENS E FERRAMENTAS",
    "MADEIRA E ARTEFATOS", "TINTAS E MATERIAIS PARA PINTURA", "MATERIAL ELÉTRICO", "VIDROS",
    "PLANTAS E FLORES NATURAIS", "ANIMAIS VIVOS E ARTIGOS PARA ANIMAIS", "GÁS LIQUEFEITO DE PETRÓLEO",
    "COMBUSTÍVEIS PARA VEÍCULOS AUTOMOTORES", "LUBRIFICANTES", "PEÇAS E ACESSÓRIOS NOVOS PARA VEÍCULOS",
    "PNEUMÁTICOS E CÂMARAS DE AR", "ARTIGOS FOTOGRÁFICOS E PARA FILMAGEM", "SUVENIRES E ARTESANATOS",
    "ARTIGOS USADOS", "ARTIGOS MÉDICOS E ORTOPÉDICOS", "PRODUTOS SANEANTES DOMISSANITÁRIOS", "OBJETOS DE ARTE",
    "EMBALAGENS",
]
ATACADISTA = [
    "CAFÉ EM GRÃO", "CEREAIS E LEGUMINOSAS BENEFICIADOS", "MEDICAMENTOS E DROGAS DE USO HUMANO",
    "PRODUTOS DE HIGIENE PESSOAL", "MÁQUINAS E EQUIPAMENTOS AGRÍCOLAS", "PAPEL E PAPELÃO",
    "INSUMOS AGROPECUÁRIOS",
]
OUTRAS = [
    "PADARIA E CONFEITARIA COM PREDOMINÂNCIA DE PRODUÇÃO PRÓPRIA",
    "LANCHONETES, CASAS DE CHÁ E PADARIAS SEM PRODUÇÃO PRÓPRIA",
    "RESTAURANTES E SIMILARES", "BARES E OUTROS ESTABELECIMENTOS ESPECIALIZADOS EM SERVIR BEBIDAS",
    "SERVIÇOS DE ALIMENTAÇÃO PARA EVENTOS E RECEPÇÕES - BUFÊ", "FABRICAÇÃO DE MÓVEIS COM PREDOMINÂNCIA DE MADEIRA",
    "CONFECÇÃO DE PEÇAS DO VESTUÁRIO, EXCETO ROUPAS ÍNTIMAS", "CONSTRUÇÃO DE EDIFÍCIOS", "INSTALAÇÕES ELÉTRICAS",
    "OBRAS DE ALVENARIA", "TRANSPORTE RODOVIÁRIO DE CARGA MUNICIPAL", "SERVIÇO DE TÁXI", "SERVIÇOS DE ENTREGA RÁPIDA",
    "DESENVOLVIMENTO DE PROGRAMAS DE COMPUTADOR SOB ENCOMENDA",
    "SUPORTE TÉCNICO E MANUTENÇÃO EM TECNOLOGIA DA INFORMAÇÃO", "ATIVIDADES DE CONTABILIDADE",
    "CONSULTORIA EM GESTÃO EMPRESARIAL", "CABELEIREIROS, MANICURE E PEDICURE", "ATIVIDADES DE CONDICIONAMENTO FÍSICO",
    "EDUCAÇÃO INFANTIL - CRECHE", "ENSINO DE IDIOMAS", "ATIVIDADE MÉDICA AMBULATORIAL RESTRITA A CONSULTAS",
    "ATIVIDADE ODONTOLÓGICA", "REPARAÇÃO E MANUTENÇÃO DE COMPUTADORES",
    "MANUTENÇÃO E REPARAÇÃO MECÂNICA DE VEÍCULOS AUTOMOTORES", "CULTIVO DE CAFÉ", "CRIAÇÃO DE BOVINOS PARA CORTE",
    "SERVIÇOS DE AGRONOMIA E DE CONSULTORIA ÀS ATIVIDADES AGRÍCOLAS", "CORRETAGEM NA COMPRA E VENDA DE IMÓVEIS",
    "FOTOCÓPIAS", "LAVANDERIAS", "HOTÉIS", "AGÊNCIAS DE VIAGENS",
]


def cnae_rows():
    grupos = [("47", ["COMÉRCIO VAREJISTA DE " + d for d in VAREJISTA]),
              ("46", ["COMÉRCIO ATACADISTA DE " + d for d in ATACADISTA]),
              ("56", OUTRAS)]
    rows = []
    for prefixo, descricoes in grupos:
        for i, descricao in enumerate(descricoes):
            # seven digits, shown by CNAE.formatar as NNNN-N/NN
            rows.append((prefixo + "%02d" % (11 + i) + str(i % 10) + "%02d" % (1 + i % 3), descricao))
    return rows


# FAQ rows: (ordemTopico, topico, ordemSubtopico, subTopico, pergunta, resposta, relacoes, enquadramento).
# The question number is the first word of pergunta (Perguntas.obterPerguntaPorNumero: pergunta MATCH 'N*').
T1, T2, T3, T4 = "Inscrição no CNPJ", "Situação cadastral", "Comprovante de inscrição", "Acompanhamento pelo aplicativo"
IN_CNPJ = "Instrução Normativa do CNPJ, arts. 3º e 4º."
FAQ = [
    (1, T1, 1, "Quem deve se inscrever", "001 - Quem está obrigado a se inscrever no CNPJ?",
     "Estão obrigadas a se inscrever no CNPJ as <b>pessoas jurídicas</b> domiciliadas no Brasil, inclusive "
     "as equiparadas pela legislação do Imposto de Renda.<br>Cada estabelecimento, matriz ou filial, tem a sua "
     "própria inscrição. Veja também a pergunta <a href=\"?006\">006</a>.", "002; 004", IN_CNPJ),
    (1, T1, 1, "Quem deve se inscrever", "002 - Condomínios edilícios precisam de CNPJ?",
     "Sim. Os <b>condomínios edilícios</b> devem se inscrever no CNPJ, mesmo sem atividade econômica.",
     "001", IN_CNPJ),
    (1, T1, 1, "Quem deve se inscrever", "003 - O microempreendedor individual tem CNPJ?",
     "Sim. O MEI recebe o CNPJ no momento da sua formalização, feita pela internet e sem custo.<br>"
     "Mais informações no <a href=\"https://www.receita.miterio.gov.br/\">sítio da Receita</a>.", "", ""),
    (1, T1, 2, "Documentos e prazos", "004 - Como é feito o pedido de inscrição?",
     "O pedido é feito pela internet, com o preenchimento da <b>Ficha Cadastral da Pessoa Jurídica</b>.<br>"
     "Após o envio, o solicitante recebe um <b>recibo</b> e um <b>número de identificação</b>, usados para "
     "acompanhar a solicitação.", "005", IN_CNPJ),
    (1, T1, 2, "Documentos e prazos", "005 - Como acompanho o andamento da minha solicitação?",
     "Informe o número do recibo e a identificação na opção <b>Solicitação</b> deste aplicativo.<br>"
     "A solicitação pode ser acompanhada até a sua conclusão.", "004", ""),
    (1, T1, 3, "Inscrição de filial", "006 - A filial tem inscrição própria?",
     "Sim. A filial recebe um número de CNPJ com a mesma <b>raiz</b> da matriz e ordem própria.",
     "001", IN_CNPJ),
    (2, T2, 0, "", "007 - O que é a situação cadastral?",
     "É a condição da inscrição no CNPJ: <b>ativa</b>, <b>suspensa</b>, <b>inapta</b>, <b>baixada</b> ou "
     "<b>nula</b>.", "008, 009", "Instrução Normativa do CNPJ, art. 38."),
    (2, T2, 0, "", "008 - Quando a inscrição fica inapta?",
     "A inscrição fica inapta quando a pessoa jurídica deixa de apresentar declarações obrigatórias ou não "
     "é localizada no endereço informado.", "007", "Instrução Normativa do CNPJ, art. 41."),
    (2, T2, 0, "", "009 - Como regularizar uma inscrição suspensa?",
     "Apresente as informações pendentes pela internet. A situação volta a ser <b>ativa</b> depois da "
     "análise do pedido.<br>Veja a pergunta <a href=\"?007\">007</a>.", "007", ""),
    (2, T2, 0, "", "010 - O que é a baixa da inscrição?",
     "É o encerramento da inscrição no CNPJ, pedido quando a pessoa jurídica extingue as suas atividades.",
     "007 e 008", "Instrução Normativa do CNPJ, art. 27."),
    (3, T3, 0, "", "011 - Como emitir o comprovante de inscrição?",
     "Faça a consulta do CNPJ neste aplicativo e escolha a opção de <b>comprovante</b> no detalhe da "
     "empresa.<br>A imagem gerada fica guardada no aparelho.", "", ""),
    (4, T4, 0, "", "012 - Como acompanho um CNPJ?",
     "Depois de consultar o CNPJ, toque na <b>estrela</b>. O aplicativo avisa quando houver alteração "
     "cadastral.", "013", ""),
    (4, T4, 0, "", "013 - Quantos itens posso acompanhar?",
     "Podem ser acompanhados até <b>quarenta</b> CNPJs e quarenta solicitações. Para deixar de acompanhar, "
     "deslize o item da lista para o lado.", "012", ""),
]


def literal(valor):
    if isinstance(valor, int):
        return str(valor)
    return "'" + valor.replace("'", "''") + "'"


def perguntas_linhas():
    # one VALUES list a line, INSERT_PERGUNTAS order, favorito left out (Perguntas.insert appends ", 0")
    return [", ".join(literal(v) for v in row + ("pt",)) for row in FAQ]


def main():
    linhas = perguntas_linhas()
    with open(os.path.join(ASSETS, "perguntas.txt"), "w", encoding="utf-8", newline="\n") as f:
        f.write("\n".join(linhas) + "\n")

    caminho = os.path.join(ASSETS, "ready")
    if os.path.exists(caminho):
        os.remove(caminho)
    db = sqlite3.connect(caminho)
    for sql in SCHEMA:
        db.execute(sql)
    db.executemany("INSERT INTO Cnae (codigo, descricao, favorito) VALUES (?, ?, 0)", cnae_rows())
    for linha in linhas:
        db.execute(INSERT_PERGUNTAS + " VALUES (" + linha + ", 0)")  # as Perguntas.insert does
    db.execute("PRAGMA user_version = %d" % DATABASE_VERSION)
    db.commit()
    db.execute("VACUUM")
    db.close()


if __name__ == "__main__":
    main()
