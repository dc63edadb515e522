/*
 * Builds two binary resources for the game from tables held in static arrays. text() fills T with
 * localized strings by id, six languages per id. main writes them to string.bin as a 32-byte
 * header of six offsets, followed by one table per language, and rejects any character the font
 * cannot show. menu() fills M with fixed 8-byte screen and item records, which main writes as
 * menu.bin after a record count. Both fill methods only set the arrays, so each must run before
 * its file is written, and both files go to Pack.write with the first argument.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Writes string.bin (six languages) and menu.bin (the menu table).
// Source is UTF-8: javac -encoding UTF-8 if the locale is not.
// Letters outside ASCII must be in 191..255 (or 161), as the font's letterMap reads them.
final class MakeText {
    /**
     * Slots hold ids 0..132. An id never passed to t stays null and is written as an empty string
     * in every language, so the numbering of the written tables stays fixed. An id of 133 or more
     * makes t throw ArrayIndexOutOfBoundsException. Each entry needs six strings: a shorter one
     * makes main throw when it reads the missing language, and extra strings are never read.
     */
    static final String[][] T = new String[133][];

    // string i in EN, FR, IT, DE, ES, PT ('^' breaks a line)
    static void t(int i, String... s) {
        // Keeps the varargs array itself, so calling t twice with one id keeps only the later
        // strings. Ids 3 and 12 hold the same words but stay separate slots.
        T[i] = s;
    }

    /**
     * Every call passes six strings in the EN, FR, IT, DE, ES, PT order. Each call fills only its
     * own slot, so the order of the calls has no effect on the output.
     */
    static void text() {
        // levels 0..6 and the ending (7): names 24..31, texts 32..39, ending pages 20..23
        t(24, "Outer Orbit", "Orbite externe", "Orbita esterna", "Äußerer Orbit", "Órbita exterior", "Órbita exterior");
        t(25, "Meteor Field", "Champ de météores", "Campo di meteore", "Meteorfeld", "Campo de meteoros", "Campo de meteoros");
        t(26, "Ocean World", "Monde océan", "Mondo oceano", "Ozeanwelt", "Mundo océano", "Mundo oceano");
        t(27, "Mining Colony", "Colonie minière", "Colonia mineraria", "Minenkolonie", "Colonia minera", "Colónia mineira");
        t(28, "Ice Moon", "Lune de glace", "Luna di ghiaccio", "Eismond", "Luna helada", "Lua gelada");
        t(29, "Enemy Fleet", "Flotte ennemie", "Flotta nemica", "Feindflotte", "Flota enemiga", "Frota inimiga");
        t(30, "Enemy Core", "Noyau ennemi", "Nucleo nemico", "Feindkern", "Núcleo enemigo", "Núcleo inimigo");
        t(31, "Epilogue", "Épilogue", "Epilogo", "Epilog", "Epílogo", "Epílogo");
        t(32, "Enemy scouts attack the space station. Drive them out of orbit!",
                "Des éclaireurs ennemis attaquent la station. Chassez-les de l'orbite !",
                "Esploratori nemici attaccano la stazione. Cacciali dall'orbita!",
                "Feindliche Späher greifen die Station an. Vertreibe sie!",
                "Exploradores enemigos atacan la estación. ¡Échalos de la órbita!",
                "Batedores inimigos atacam a estação. Expulsa-os da órbita!");
        t(33, "Blast a way through the meteors and find the exit gate.",
                "Frayez-vous un chemin entre les météores et trouvez la sortie.",
                "Apriti un varco tra le meteore e trova l'uscita.",
                "Kämpfe dich durch die Meteore und finde das Ausgangstor.",
                "Ábrete paso entre los meteoros y encuentra la salida.",
                "Abre caminho entre os meteoros e encontra a saída.");
        t(34, "Dive into the planet's ocean. Mind the cave walls!",
                "Plongez dans l'océan de la planète. Attention aux parois !",
                "Tuffati nell'oceano del pianeta. Attento alle pareti!",
                "Tauche in den Ozean des Planeten. Vorsicht, Felswände!",
                "Sumérgete en el océano del planeta. ¡Cuidado con las paredes!",
                "Mergulha no oceano do planeta. Cuidado com as paredes!");
        t(35, "The colony is under siege. Break through and reach the exit.",
                "La colonie est assiégée. Percez les lignes et atteignez la sortie.",
                "La colonia è sotto assedio. Sfonda e raggiungi l'uscita.",
                "Die Kolonie wird belagert. Brich durch und erreiche den Ausgang.",
                "La colonia está sitiada. Abre brecha y llega a la salida.",
                "A colónia está cercada. Rompe o cerco e chega à saída.");
        t(36, "Frozen fortresses guard the moon. Break their defences!",
                "Des forteresses gelées gardent la lune. Brisez leurs défenses !",
                "Fortezze di ghiaccio difendono la luna. Abbatti le difese!",
                "Eisfestungen bewachen den Mond. Brich ihre Abwehr!",
                "Fortalezas heladas guardan la luna. ¡Rompe sus defensas!",
                "Fortalezas geladas guardam a lua. Destrói as defesas!");
        t(37, "The enemy fleet is here. Destroy its flagship!",
                "La flotte ennemie arrive. Détruisez son amiral !",
                "La flotta nemica è qui. Distruggi l'ammiraglia!",
                "Die feindliche Flotte ist da. Zerstöre ihr Flaggschiff!",
                "La flota enemiga está aquí. ¡Destruye su nave insignia!",
                "A frota inimiga chegou. Destrói a nave-almirante!");
        t(38, "Fly through the narrow tunnels to the core and end the war.",
                "Traversez les tunnels jusqu'au noyau et finissez la guerre.",
                "Vola nei tunnel fino al nucleo e metti fine alla guerra.",
                "Fliege durch die engen Tunnel zum Kern und beende den Krieg.",
                "Vuela por los túneles hasta el núcleo y acaba con la guerra.",
                "Voa pelos túneis até ao núcleo e acaba com a guerra.");
        t(39, "The war is over.", "La guerre est finie.", "La guerra è finita.", "Der Krieg ist vorbei.",
                "La guerra ha terminado.", "A guerra acabou.");
        // Each ending page splits into two lines at its '^'. The same split appears in all six
        // languages.
        t(20, "The enemy core is destroyed.^The war is over.", "Le noyau ennemi est détruit.^La guerre est finie.",
                "Il nucleo nemico è distrutto.^La guerra è finita.", "Der Kern ist zerstört.^Der Krieg ist vorbei.",
                "El núcleo enemigo está destruido.^La guerra ha terminado.", "O núcleo inimigo foi destruído.^A guerra acabou.");
        t(21, "The fleet returns home^to a hero's welcome.", "La flotte rentre^et est accueillie en héros.",
                "La flotta torna a casa^accolta come un eroe.", "Die Flotte kehrt heim^und wird gefeiert.",
                "La flota vuelve a casa^recibida como un héroe.", "A frota regressa a casa^recebida como herói.");
        t(22, "Peace returns^to the galaxy.", "La paix revient^dans la galaxie.", "La pace torna^nella galassia.",
                "Frieden kehrt in^die Galaxis zurück.", "La paz vuelve^a la galaxia.", "A paz regressa^à galáxia.");
        t(23, "But far away in deep space^a new threat awakes...", "Mais au fond de l'espace^une menace s'éveille...",
                "Ma nello spazio profondo^una minaccia si sveglia...", "Doch tief im All^erwacht eine neue Gefahr...",
                "Pero en el espacio profundo^despierta una amenaza...", "Mas no espaço profundo^desperta uma ameaça...");

        // read by GameCanvas
        t(0, "Press 5", "Appuyez sur 5", "Premi 5", "Drücke 5", "Pulsa 5", "Prima 5");
        t(1, "GAME OVER^Press 5", "PARTIE FINIE^Appuyez sur 5", "FINE PARTITA^Premi 5", "SPIELENDE^Drücke 5",
                "FIN DEL JUEGO^Pulsa 5", "FIM DE JOGO^Prima 5");
        t(3, "Score", "Score", "Punti", "Punkte", "Puntos", "Pontos");
        t(5, "Loading...", "Chargement...", "Caricamento...", "Lädt...", "Cargando...", "Carregando...");
        t(6, "Continue?", "Continuer ?", "Continuare?", "Weiter?", "¿Continuar?", "Continuar?");
        t(7, "Continues left", "Crédits restants", "Crediti rimasti", "Credits übrig", "Créditos restantes",
                "Créditos restantes");
        t(8, "Unlimited", "Illimités", "Illimitati", "Unbegrenzt", "Ilimitados", "Ilimitados");
        t(12, "Score", "Score", "Punti", "Punkte", "Puntos", "Pontos");
        t(13, "Level score", "Score niveau", "Punti livello", "Levelpunkte", "Puntos nivel", "Pontos nível");
        t(14, "#", "#", "#", "#", "#", "#");
        t(15, "Name", "Nom", "Nome", "Name", "Nombre", "Nome");
        t(16, "Continues:", "Crédits :", "Crediti:", "Credits:", "Créditos:", "Créditos:");
        // Holds six labels joined by '^' in the same order in every language, so one id carries
        // the whole column of result labels.
        t(17, "Hits^Full charge^Lives^Perfect^Combos^Bonus", "Touchés^Charge pleine^Vies^Parfait^Combos^Bonus",
                "Colpiti^Carica piena^Vite^Perfetto^Combo^Bonus", "Treffer^Volle Ladung^Leben^Perfekt^Kombos^Bonus",
                "Aciertos^Carga llena^Vidas^Perfecto^Combos^Bonus", "Acertos^Carga cheia^Vidas^Perfeito^Combos^Bónus");
        t(18, "Rank", "Rang", "Rango", "Rang", "Rango", "Posto");
        t(19, "2-9: letters^*: delete", "2-9 : lettres^* : effacer", "2-9: lettere^*: cancella",
                "2-9: Buchstaben^*: löschen", "2-9: letras^*: borrar", "2-9: letras^*: apagar");
        t(40, "New high score!", "Nouveau record !", "Nuovo record!", "Neuer Rekord!", "¡Nuevo récord!", "Novo recorde!");
        t(41, "Enter your name", "Entrez votre nom", "Inserisci il nome", "Gib deinen Namen ein", "Escribe tu nombre",
                "Escreve o teu nome");
        t(52, "Space shooter^Version x.x.x^^Thank you for playing!", "Jeu de tir spatial^Version x.x.x^^Merci d'avoir joué !",
                "Sparatutto spaziale^Versione x.x.x^^Grazie per aver giocato!", "Weltraum-Shooter^Version x.x.x^^Danke fürs Spielen!",
                "Matamarcianos^Versión x.x.x^^¡Gracias por jugar!", "Jogo de tiros espacial^Versão x.x.x^^Obrigado por jogares!");
        t(88, "Now try a harder difficulty!", "Essayez une difficulté plus dure !", "Prova una difficoltà maggiore!",
                "Versuch eine höhere Stufe!", "¡Prueba una dificultad mayor!", "Tenta uma dificuldade maior!");
        t(91, "You are a true ace!", "Vous êtes un vrai as !", "Sei un vero asso!", "Du bist ein echtes Ass!",
                "¡Eres un auténtico as!", "És um verdadeiro ás!");
        t(100, "Puzzle games", "Jeux de réflexion", "Giochi di logica", "Denkspiele", "Juegos de lógica", "Jogos de lógica");
        t(101, "Sports games", "Jeux de sport", "Giochi sportivi", "Sportspiele", "Juegos deportivos", "Jogos de desporto");
        t(102, "Action games", "Jeux d'action", "Giochi d'azione", "Actionspiele", "Juegos de acción", "Jogos de ação");
        t(103, "All our games on our site", "Tous nos jeux sur notre site", "Tutti i nostri giochi sul sito",
                "Alle unsere Spiele online", "Todos nuestros juegos en la web", "Todos os nossos jogos no site");
        t(104, "Visit!", "Visitez !", "Visita!", "Besuchen!", "¡Visita!", "Visita!");
        t(122, "Off", "Non", "No", "Aus", "No", "Não");
        t(123, "On", "Oui", "Sì", "An", "Sí", "Sim");
        t(125, "GAME OVER", "PARTIE FINIE", "FINE PARTITA", "SPIELENDE", "FIN DEL JUEGO", "FIM DE JOGO");
        t(126, "Level", "Niveau", "Livello", "Level", "Nivel", "Nível");
        t(127, "cleared!", "terminé !", "superato!", "geschafft!", "superado!", "concluído!");
        t(128, "New games every month", "Nouveaux jeux chaque mois", "Nuovi giochi ogni mese", "Neue Spiele jeden Monat",
                "Juegos nuevos cada mes", "Jogos novos todos os meses");
        t(130, "The best games for your phone", "Les meilleurs jeux pour votre mobile", "I migliori giochi per il cellulare",
                "Die besten Handyspiele", "Los mejores juegos para tu móvil", "Os melhores jogos para o telemóvel");
        t(131, "Get them now!", "Téléchargez-les !", "Scaricali ora!", "Jetzt holen!", "¡Consíguelos ya!", "Obtém-nos já!");
        t(132, "Download^now!", "Télécharger^maintenant", "Scarica^ora!", "Jetzt^laden!", "¡Descárgalo^ya!", "Descarrega^já!");

        // titles and labels of the menu table
        t(2, "Pause", "Pause", "Pausa", "Pause", "Pausa", "Pausa");
        t(9, "Resume", "Reprendre", "Riprendi", "Weiter", "Continuar", "Continuar");
        t(10, "Help", "Aide", "Aiuto", "Hilfe", "Ayuda", "Ajuda");
        t(11, "Main menu", "Menu principal", "Menu principale", "Hauptmenü", "Menú principal", "Menu principal");
        t(42, "Sound", "Son", "Suono", "Ton", "Sonido", "Som");
        t(43, "Music", "Musique", "Musica", "Musik", "Música", "Música");
        t(44, "Language", "Langue", "Lingua", "Sprache", "Idioma", "Idioma");
        t(45, "Reset data", "Effacer données", "Azzera dati", "Daten löschen", "Borrar datos", "Apagar dados");
        t(46, "Options", "Options", "Opzioni", "Optionen", "Opciones", "Opções");
        t(47, "New game", "Nouvelle partie", "Nuova partita", "Neues Spiel", "Nueva partida", "Novo jogo");
        t(48, "Level select", "Niveaux", "Scegli livello", "Levelwahl", "Elegir nivel", "Escolher nível");
        t(49, "More games", "Autres jeux", "Altri giochi", "Mehr Spiele", "Más juegos", "Mais jogos");
        t(50, "High scores", "Records", "Record", "Bestenliste", "Récords", "Recordes");
        t(51, "About", "À propos", "Info", "Info", "Acerca de", "Sobre");
        t(53, "Exit", "Quitter", "Esci", "Beenden", "Salir", "Sair");
        t(54, "Continue", "Continuer", "Continua", "Fortsetzen", "Continuar", "Continuar");
        t(55, "Easy", "Facile", "Facile", "Leicht", "Fácil", "Fácil");
        t(56, "Normal", "Normal", "Normale", "Normal", "Normal", "Normal");
        t(57, "Hard", "Difficile", "Difficile", "Schwer", "Difícil", "Difícil");
        t(58, "Ace", "As", "Asso", "Ass", "As", "Ás");
        t(59, "Difficulty", "Difficulté", "Difficoltà", "Schwierigkeit", "Dificultad", "Dificuldade");
        t(60, "Enable sound?", "Activer le son ?", "Attivare il suono?", "Ton einschalten?", "¿Activar sonido?", "Ativar o som?");
        t(61, "Press any key", "Appuyez sur une touche", "Premi un tasto", "Drücke eine Taste", "Pulsa una tecla",
                "Prima uma tecla");
        t(62, "Arrows or 2, 4, 6, 8: move.^5 or fire: shoot.^Left soft key: pause.^^Destroy the enemy ships and beat the boss at the end of each level.",
                "Flèches ou 2, 4, 6, 8 : bouger.^5 ou feu : tirer.^Touche gauche : pause.^^Détruisez les vaisseaux ennemis et battez le boss de chaque niveau.",
                "Frecce o 2, 4, 6, 8: muovi.^5 o fuoco: spara.^Tasto sinistro: pausa.^^Distruggi le navi nemiche e batti il boss di ogni livello.",
                "Pfeile oder 2, 4, 6, 8: bewegen.^5 oder Feuer: schießen.^Linke Softtaste: Pause.^^Zerstöre die feindlichen Schiffe und besiege den Boss jedes Levels.",
                "Flechas o 2, 4, 6, 8: mover.^5 o fuego: disparar.^Tecla izquierda: pausa.^^Destruye las naves enemigas y vence al jefe de cada nivel.",
                "Setas ou 2, 4, 6, 8: mover.^5 ou fogo: disparar.^Tecla esquerda: pausa.^^Destrói as naves inimigas e vence o chefe de cada nível.");
        // Each language name is stored unchanged in all six tables at id 63 + l, following the
        // table order. German, with l = 3, lands at id 66. Its letters such as 'ç' (231) and 'ñ'
        // (241) fall in the 191..255 range that main accepts.
        String[] langs = { "English", "Français", "Italiano", "Deutsch", "Español", "Português" };
        for (int l = 0; l < 6; l++)
            t(63 + l, langs[l], langs[l], langs[l], langs[l], langs[l], langs[l]);
        t(69, "A saved game will be lost. Start anyway?", "La partie sauvegardée sera perdue. Commencer ?",
                "La partita salvata andrà persa. Iniziare?", "Das gespeicherte Spiel geht verloren. Starten?",
                "Se perderá la partida guardada. ¿Empezar?", "O jogo guardado será perdido. Começar?");
        t(70, "Erase all saved data?", "Effacer toutes les données ?", "Cancellare tutti i dati?", "Alle Daten löschen?",
                "¿Borrar todos los datos?", "Apagar todos os dados?");
        t(71, "Play the next level?", "Jouer le niveau suivant ?", "Giocare il livello successivo?", "Nächstes Level spielen?",
                "¿Jugar el siguiente nivel?", "Jogar o próximo nível?");
        t(72, "Enter a name!", "Entrez un nom !", "Inserisci un nome!", "Gib einen Namen ein!", "¡Escribe un nombre!",
                "Escreve um nome!");
        t(73, "Locked!^Finish the game to unlock Ace.", "Verrouillé !^Finissez le jeu pour débloquer As.",
                "Bloccato!^Finisci il gioco per sbloccare Asso.", "Gesperrt!^Beende das Spiel, um Ass freizuschalten.",
                "¡Bloqueado!^Termina el juego para desbloquear As.", "Bloqueado!^Termina o jogo para desbloquear Ás.");
        t(74, "Locked!^Finish the game to unlock level select.", "Verrouillé !^Finissez le jeu pour débloquer les niveaux.",
                "Bloccato!^Finisci il gioco per sbloccare i livelli.", "Gesperrt!^Beende das Spiel, um die Levelwahl freizuschalten.",
                "¡Bloqueado!^Termina el juego para desbloquear los niveles.", "Bloqueado!^Termina o jogo para desbloquear os níveis.");
        t(75, "Open the link? The game will close.", "Ouvrir le lien ? Le jeu va se fermer.",
                "Aprire il link? Il gioco si chiuderà.", "Link öffnen? Das Spiel wird beendet.",
                "¿Abrir el enlace? El juego se cerrará.", "Abrir a ligação? O jogo vai fechar.");
        t(76, "Watch the ending?", "Voir la fin ?", "Vedere il finale?", "Das Ende ansehen?", "¿Ver el final?", "Ver o final?");
        t(77, "THE END^^Thank you for playing!", "FIN^^Merci d'avoir joué !", "FINE^^Grazie per aver giocato!",
                "ENDE^^Danke fürs Spielen!", "FIN^^¡Gracias por jugar!", "FIM^^Obrigado por jogares!");
        t(78, "Congratulations!^You have finished the game.", "Bravo !^Vous avez fini le jeu.",
                "Complimenti!^Hai finito il gioco.", "Glückwunsch!^Du hast das Spiel beendet.",
                "¡Enhorabuena!^Has terminado el juego.", "Parabéns!^Terminaste o jogo.");
        t(79, "Made for mobile phones.^^Thank you for playing!^^See you on the next mission.",
                "Conçu pour téléphones mobiles.^^Merci d'avoir joué !^^À bientôt pour une nouvelle mission.",
                "Creato per telefoni cellulari.^^Grazie per aver giocato!^^Alla prossima missione.",
                "Für Mobiltelefone gemacht.^^Danke fürs Spielen!^^Bis zur nächsten Mission.",
                "Hecho para teléfonos móviles.^^¡Gracias por jugar!^^Hasta la próxima misión.",
                "Feito para telemóveis.^^Obrigado por jogares!^^Até à próxima missão.");
        t(80, "Level select and Ace difficulty are now unlocked!",
                "Le choix des niveaux et la difficulté As sont débloqués !",
                "Scelta livello e difficoltà Asso ora sbloccate!", "Levelwahl und Schwierigkeit Ass sind jetzt frei!",
                "¡Elegir nivel y la dificultad As ya están desbloqueados!",
                "Escolher nível e a dificuldade Ás estão desbloqueados!");
        t(81, "Results", "Résultats", "Risultati", "Ergebnis", "Resultados", "Resultados");
        t(82, "Credits", "Crédits", "Crediti", "Abspann", "Créditos", "Créditos");
        t(83, "Congratulations!", "Félicitations !", "Complimenti!", "Glückwunsch!", "¡Enhorabuena!", "Parabéns!");
    }

    // menu.bin: 8 bytes a record; a screen S has its items at S+1..S+count
    static final byte[] M = new byte[114 * 8];
    // soft-key ids (keyMaskTable/softkeyIcons): 0 select, 1 ok on the left soft key only,
    // 2 yes, 3 no, 4 any key, 8 back, 10 none
    static final int SEL = 0, OK = 1, YES = 2, NO = 3, ANY = 4, BACK = 8, NONE = 10, E = 4; // E: empty string

    // screen: title, item count, back screen (-1 none), items shown, one item at a time
    static void s(int n, int title, int count, int back, int shown, int one) {
        set(n, 0, title, count, back, shown, 0, one);
    }

    // item: action (1 go to target, 2 on/off value), label, left and right soft keys, boxed, target or value
    static void i(int n, int action, int label, int left, int right, int boxed, int target) {
        set(n, action, label, left, right, boxed, target, 0);
    }

    /**
     * Copies the first seven values into record n, so byte 7 of every record stays 0. Each value
     * keeps only its low 8 bits: -1 is stored as 0xFF, and a value above 127 would read back
     * negative if read as a signed byte. Callers must pass at least seven values, and s and i
     * always pass exactly seven.
     */
    static void set(int n, int... f) {
        for (int k = 0; k < 7; k++)
            M[n * 8 + k] = (byte) f[k];
    }

    /**
     * Records are addressed by index. Screens come from s, so byte 0 is 0, and items come from i,
     * with byte 0 as the action. Indexes never set, such as 6, 33..36 and 58..60, stay all zero. A
     * screen n with count items must have items at n+1..n+count that do not overlap the next
     * screen.
     */
    static void menu() {
        // The back value -1 is stored as 0xFF. The five items of this screen are records 1..5.
        s(0, 2, 5, -1, 1, 0); // pause (back resumes)
        // The label E is id 4, which text() never fills, so wherever E is used the label is an
        // empty string in every language.
        i(1, 1, 9, SEL, BACK, 0, 65); // resume: 65 does nothing
        // Unlike options items 47 and 48, which share labels 42 and 43, this item has value 0.
        i(2, 2, 42, SEL, BACK, 0, 0); // read as 47
        i(3, 2, 43, SEL, BACK, 0, 0); // read as 48
        i(4, 1, 10, SEL, BACK, 0, 51);
        i(5, 1, 11, SEL, BACK, 0, 23);
        // The title is id 81, "Results". The single item is record 8.
        s(7, 81, 1, -1, 0, 0); // level results
        i(8, 1, E, SEL, NONE, 0, 57); // target set by changeScreen
        // The back screen is 76, the difficulty screen reached from level select. The seven items
        // are records 12..18.
        s(11, 48, 7, 76, 1, 1); // level select
        // Item 12 + l takes label 24 + l, the name of level l. For example, l = 6 gives record 18,
        // labelled "Enemy Core", and every item targets 57.
        for (int l = 0; l < 7; l++)
            i(12 + l, 1, 24 + l, SEL, BACK, 0, 57);
        s(19, E, 1, -1, 1, 1); // sound?
        i(20, 1, 60, YES, NO, 0, 21);
        s(21, E, 1, -1, 1, 1); // title
        i(22, 1, 61, ANY, NONE, 1, 23);
        s(23, E, 8, -1, 1, 1); // main menu; a 9th item continues
        // The array holds label and target pairs for records 24..32. For example, k = 0 gives
        // record 24 with label 47 "New game" and target 39, the difficulty screen. k = 8 gives
        // record 32 with label 54 "Continue" and target 57, which is the item past the count of 8.
        int[] main = { 47, 39, 48, 76, 49, 97, 46, 46, 50, 53, 10, 51, 51, 55, 53, 61, 54, 57 };
        for (int k = 0; k < 9; k++)
            i(24 + k, 1, main[k * 2], SEL, NONE, 0, main[k * 2 + 1]);
        // Answering yes goes on to screen 39, the same difficulty screen that "New game" opens.
        s(37, 47, 1, 23, 1, 1); // overwrite the saved game?
        i(38, 1, 69, YES, BACK, 0, 39);
        // Screens 39 and 76 share labels 55..58 and differ only in where their items lead.
        s(39, 59, 4, 23, 1, 0); // difficulty (new game)
        s(76, 59, 4, 23, 1, 0); // difficulty (level select)
        // Difficulty k becomes record 40 + k, which targets 57, and record 77 + k, which targets
        // level select 11, both labelled 55 + k. For example, k = 3 gives Ace at records 43 and
        // 80.
        for (int k = 0; k < 4; k++) {
            i(40 + k, 1, 55 + k, SEL, BACK, 0, 57);
            i(77 + k, 1, 55 + k, SEL, BACK, 0, 11);
        }
        s(44, E, 1, -1, 0, 0); // name entry
        // The left key is OK and there is no right key. The item leads to screen 89.
        i(45, 1, E, OK, NONE, 0, 89);
        s(46, 46, 4, 23, 1, 0); // options
        // Action 2 marks an on/off value, and this item starts at 1. Record 48 below works the
        // same way for music.
        i(47, 2, 42, SEL, BACK, 0, 1); // sound
        i(48, 2, 43, SEL, BACK, 0, 1); // music
        // Goes to the language screen 105, whose back value returns here to 46.
        i(49, 1, 44, SEL, BACK, 0, 105);
        // Goes to the confirmation screen 83.
        i(50, 1, 45, SEL, BACK, 0, 83);
        s(51, 10, 1, 23, 0, 0); // help (back set by changeScreen)
        // Action 0 with no left key leaves only BACK, so this help page can only be left.
        i(52, 0, 62, NONE, BACK, 0, 0);
        s(53, 50, 1, 23, 0, 0); // high scores
        i(54, 0, E, NONE, BACK, 0, 0);
        s(55, 51, 1, 23, 0, 0); // about
        i(56, 0, 52, NONE, BACK, 0, 0);
        // Nothing else writes record 57, so all its bytes stay 0 except byte 5. Screens from s
        // always have 0 in byte 5.
        M[57 * 8 + 5] = 1; // target 57 starts the level
        s(61, E, 1, -1, 0, 0); // exit
        i(62, 0, E, NONE, NONE, 0, 0);
        s(66, E, 1, -1, 1, 1); // watch the ending?
        i(67, 1, 76, YES, NO, 0, 57);
        s(68, E, 1, -1, 0, 0); // the end (its item's label drawn as text)
        // Goes on to the credits screen 72.
        i(69, 1, 77, SEL, NONE, 0, 72);
        s(70, E, 1, -1, 1, 1); // game finished
        // Leads to screen 66, which asks whether to watch the ending.
        i(71, 1, 78, SEL, NONE, 0, 66);
        s(72, 82, 1, -1, 0, 0); // credits, scrolling; ends as if 5 was pressed
        // The credits end on target 53, the high-score screen.
        i(73, 1, 79, SEL, NONE, 0, 53);
        s(81, 83, 1, -1, 1, 1); // unlocked
        i(82, 1, 80, SEL, NONE, 0, 23);
        // The back value 46 returns to options.
        s(83, 45, 1, 46, 1, 1); // reset saved data?
        i(84, 1, 70, YES, BACK, 0, 46);
        s(85, 125, 1, -1, 1, 1); // after the game
        // This item is boxed and goes to the high scores at 53.
        i(86, 1, 50, SEL, NONE, 1, 53);
        s(87, E, 1, -1, 1, 1); // next level? (level select)
        i(88, 1, 71, YES, NO, 0, 57);
        s(89, E, 1, -1, 0, 0); // continue?
        // The YES and NO keys both apply to this one item, whose target is 85.
        i(90, 1, E, YES, NO, 0, 85);
        // The back value 44 returns to name entry.
        s(91, E, 1, 44, 1, 1); // empty name
        i(92, 0, 72, NONE, BACK, 0, 0);
        // The back value 39 returns to the difficulty screen.
        s(93, 59, 1, 39, 1, 1); // Ace locked
        i(94, 0, 73, NONE, BACK, 0, 0);
        s(95, 48, 1, 23, 1, 1); // level select locked
        i(96, 0, 74, NONE, BACK, 0, 0);
        s(97, 49, 5, 23, 0, 1); // more games
        // The five items are records 98..102, all with empty labels, and every one targets the
        // confirmation screen 103. Screen 103's back value of 97 returns here.
        for (int k = 0; k < 5; k++)
            i(98 + k, 1, E, SEL, BACK, 0, 103);
        s(103, 49, 1, 97, 1, 1); // open the link?
        i(104, 1, 75, YES, BACK, 0, 61);
        s(105, 44, 6, 46, 1, 0); // language
        // Item 106 + k takes label 63 + k, so items follow the table order. For example, k = 4
        // gives record 110, "Español".
        for (int k = 0; k < 6; k++)
            i(106 + k, 1, 63 + k, SEL, BACK, 0, 46);
        s(112, E, 1, -1, 0, 0); // game over
        // Record 113 is the last one. It fits the 114 records of M, so any record past 113 would
        // throw ArrayIndexOutOfBoundsException.
        i(113, 1, E, YES, NONE, 0, 85);
    }

    /**
     * text() runs first because the string loop reads T. menu() runs only after string.bin is
     * written, since nothing before it uses M.
     */
    public static void main(String[] a) throws IOException {
        text();
        // Collects the six language tables back to back. Their start offsets go into head.
        ByteArrayOutputStream tables = new ByteArrayOutputStream();
        // Bytes 4..27 receive the six offsets. Bytes 0..3 and 28..31 stay zero.
        byte[] head = new byte[32];
        for (int l = 0; l < 6; l++) {
            // The first offset is 0. If the English table came to 3000 bytes, the French offset
            // 3000 would be stored as 0xB8, 0x0B, 0x00, 0x00 at head[8..11].
            int off = tables.size(); // little-endian, from byte 32
            for (int b = 0; b < 4; b++)
                head[4 + l * 4 + b] = (byte) (off >> b * 8);
            // Wraps the same stream for each language. DataOutputStream writes straight through to
            // it, so tables.size() is exact when the next offset is taken.
            DataOutputStream out = new DataOutputStream(tables);
            // Writes the count 133 as a big-endian short. The counts and the writeUTF lengths are
            // big-endian, while the header offsets are little-endian.
            out.writeShort(T.length);
            for (int k = 0; k < T.length; k++) {
                // A null slot becomes "", which writeUTF stores as a length of zero with no bytes
                // after it.
                String s = T[k] == null ? "" : T[k][l];
                // Allows any character up to 126, plus 161 and 191..255. For example, 'é' (233)
                // and '¿' (191) pass, while 127 or '€' (8364) throw, naming the id and the string.
                for (char c : s.toCharArray())
                    if (c > 126 && c != 161 && (c < 191 || c > 255))
                        throw new IllegalArgumentException("string " + k + ": " + s);
                // Writes a 2-byte big-endian length, then modified UTF-8, where each accepted
                // character from 161 to 255 takes two bytes. For example, "Épilogue" has 8
                // characters and takes 9 bytes plus 2 for the length. A string over 65535 encoded
                // bytes would throw UTFDataFormatException.
                out.writeUTF(s);
            }
        }
        // Puts the header first and the tables after it, so language l's table starts at file byte
        // 32 plus its offset.
        byte[] t = tables.toByteArray(), all = new byte[32 + t.length];
        System.arraycopy(head, 0, all, 0, 32);
        System.arraycopy(t, 0, all, 32, t.length);
        Pack.write(a[0], "string.bin", all);
        menu();
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        // Writes the record count 114 as a big-endian short, followed by the 912 record bytes, so
        // menu.bin is 914 bytes in all.
        new DataOutputStream(m).writeShort(M.length / 8);
        m.write(M);
        Pack.write(a[0], "menu.bin", m.toByteArray());
    }
}
