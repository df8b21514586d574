/*
 * Checks, with no game world, how Comprehension turns a French phrase and a Contexte into a list
 * of Ordre values, asserting on each order's action, object, target and house. Comprehension keeps
 * memory between calls: the last list, which "encore" replays, and the last target, which "le"
 * reuses. So oublier runs before every test, and the order of calls inside a test matters.
 * Host.get() runs once before any phrase is read.
 */
package fr.zenvozo.rphone.raoull.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zenvozo.rphone.raoull.Ordre;
import fr.zenvozo.rphone.raoull.Ordre.Action;
import fr.zenvozo.rphone.raoull.Ordre.Cible;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The French phrase → orders rules (the part of the chat and voice jobs that needs no world). */
class ComprehensionTest {
    static final UUID ANNA = UUID.randomUUID();
    /**
     * SEUL has no aimed entity (-1) and empty strings where vise puts a zombie id and the held
     * stick. It maps the lowercase key "anna" to ANNA, gives "Dev" as the name that "chez moi"
     * resolves to, and lists two configured houses.
     */
    static final Comprehension.Contexte SEUL = new Comprehension.Contexte("Dev", Map.of("anna", ANNA), -1, null, "", "",
            List.of("Anna", "Grande Maison"));

    @BeforeAll
    static void host() { Host.get(); }

    @BeforeEach
    void oublier() { Comprehension.oublier(); }

    /**
     * Always passes a null block and SEUL, so lines that test an aimed block or entity call
     * comprendre themselves.
     */
    static List<Ordre> lis(String phrase) { return Comprehension.comprendre(phrase, null, SEUL); }

    static String actions(String phrase) {
        return lis(phrase).stream().map(o -> o.action().name()).collect(Collectors.joining(" "));
    }

    @Test
    void wordsOfTheScreenAndTheirSynonymsGiveTheAction() {
        // The leading Raoull, the comma and the "!" do not change the result.
        assertEquals("ASSIS", actions("Raoull, assis !"));
        assertEquals("DODO", actions("fais dodo"));
        assertEquals("MORT", actions("fais le mort"));
        assertEquals("BEAU", actions("fais le beau"));
        assertEquals("HURLE", actions("hurle à la lune"));
        assertEquals("PEUR", actions("t'as peur cache-toi"));
        assertEquals("DEBOUT", actions("réveille-toi"));
        assertEquals("QUATRE_PATTES", actions("remets-toi normal"));
        assertEquals("DEUX_PATTES", actions("deux pattes"));
        assertEquals("AU_PIED", actions("viens ici"));
        // Words with no known action give an empty list rather than an error, and so does the
        // empty phrase.
        assertEquals("", actions("vacher le cochon"));
        assertEquals("", actions(""));
    }

    @Test
    void aWeakVerbGivesWayToAPreciseWord() {
        // Here "donne", "reste" and "viens" lose to the more precise word in the same clause, so
        // each phrase yields a single order.
        assertEquals("PATTE", actions("donne la patte"));
        assertEquals("ASSIS", actions("reste assis"));
        assertEquals("CALIN", actions("viens faire un câlin"));
        assertEquals("RESTE", actions("ne bouge pas"));
    }

    @Test
    void clausesRepeatsAndTheEightOrderCap() {
        // Nine actions are named but only eight orders come back.
        assertEquals(8, lis("assis, saute, danse, aboie, hurle, dodo, pipi, caca et salto").size());
        assertEquals("ASSIS COUCHE MORT", actions("assis, couché puis fais le mort"));
        // Replays the list of the previous call; once oublier has run, "encore" has nothing to
        // replay.
        assertEquals("ASSIS COUCHE MORT", actions("encore"));
        Comprehension.oublier();
        assertEquals("", actions("encore"));
    }

    @Test
    void objectsAndTargets() {
        Ordre os = lis("prends un os").get(0);
        assertEquals("minecraft:bone", os.objet());
        assertEquals(Cible.MOI, lis("fais-moi un câlin").get(0).cible());
        Ordre cochon = lis("trouve un cochon").get(0);
        assertEquals(Action.TROUVE, cochon.action());
        assertEquals(Cible.TYPE, cochon.cible());
        assertEquals("minecraft:pig", cochon.cibleType());
        Ordre vol = lis("vole un bonbon au cochon").get(0);
        assertEquals(List.of(Action.VOLE, "minecraft:cookie", Cible.TYPE, "minecraft:pig"),
                List.of(vol.action(), vol.objet(), vol.cible(), vol.cibleType()));
        // With "-moi" and an item, trouve becomes CHERCHE for that item rather than TROUVE of a
        // type.
        assertEquals(List.of(Action.CHERCHE, "minecraft:glass"), List.of(lis("trouve-moi du verre").get(0).action(), lis("trouve-moi du verre").get(0).objet()));
        Ordre donne = lis("donne-le à Anna").get(0);
        assertEquals(List.of(Action.DONNE_A, Cible.JOUEUR), List.of(donne.action(), donne.cible()));
        assertEquals(ANNA, donne.cibleJoueur());
        // An object inside a give clause yields a PRENDS before the DONNE_A, so one clause gives
        // two orders.
        assertEquals("PRENDS DONNE_A", actions("donne un os à Anna"));
        assertEquals(Cible.PROCHE, lis("attaque").get(0).cible());
        BlockPos bloc = new BlockPos(3, 64, 2);
        assertEquals(bloc, Comprehension.comprendre("casse ça", bloc, SEUL).get(0).bloc());
    }

    @Test
    void theAimedEntityAndTheMemoryOfTheLastTarget() {
        Comprehension.Contexte vise = new Comprehension.Contexte("Dev", Map.of(), 42, null, "minecraft:zombie", "minecraft:stick", List.of());
        Ordre a = Comprehension.comprendre("attaque ça", null, vise).get(0);
        assertEquals(List.of(Cible.VISE, 42), List.of(a.cible(), a.entiteVisee()));
        // SEUL has no aimed entity, yet the order gets 42: the target of "attaque ça" just above
        // was remembered, so this line only passes after that call.
        Ordre lui = lis("mords-le").get(0);
        assertEquals(List.of(Action.ATTAQUE, Cible.VISE, 42), List.of(lui.action(), lui.cible(), lui.entiteVisee()));
        // « cherche » seul : l'objet en main
        assertEquals("minecraft:stick", Comprehension.comprendre("cherche", null, vise).get(0).objet());
    }

    @Test
    void housesComeFromTheConfigAndCarryOverToTheNextClause() {
        // "anna" matches the configured house and takes the config's spelling "Anna".
        Ordre vol = lis("va voler du diamant chez anna").get(0);
        assertEquals(List.of(Action.VOLE, "minecraft:diamond", "maison:Anna"), List.of(vol.action(), vol.objet(), vol.cibleType()));
        assertEquals("maison:Grande Maison", lis("cherche un gâteau dans la maison de grande maison").get(0).cibleType());
        // "lucie" is not configured, yet it still gives maison:lucie as typed. The house carries
        // into the "vole" clause, and the bare "va chez" clause yields no order before VOLE.
        Ordre suite = lis("va chez lucie et vole un gâteau").get(0);
        assertEquals(List.of(Action.VOLE, "minecraft:cake", "maison:lucie"), List.of(suite.action(), suite.objet(), suite.cibleType()));
        Ordre seul = lis("va chez moi").get(0);
        assertEquals(List.of(Action.TROUVE, "maison:Dev"), List.of(seul.action(), seul.cibleType()));
    }

    @Test
    void normalisingAndTheVoskGrammar() {
        // Lowercases the text, strips the accents and turns hyphens and punctuation into single
        // spaces, then trims the result.
        assertEquals("raoull fais moi un calin", Comprehension.normaliser("Raoull, fais-moi un CÂLIN !"));
        String g = Comprehension.grammaire();
        // The grammar is a JSON list of quoted words ending with "[unk]". It keeps the accents
        // that normaliser strips ("câlin") and includes "raoul" with one l.
        assertTrue(g.startsWith("[") && g.endsWith("\"[unk]\"]"), g);
        assertTrue(g.contains("\"câlin\"") && g.contains("\"assis\"") && g.contains("\"cochon\"") && g.contains("\"raoul\""), g);
    }
}
