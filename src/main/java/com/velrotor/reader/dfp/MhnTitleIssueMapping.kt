/*
 * Maps a title string to a three-letter issue code through one exact-match table. The match is
 * case-sensitive and untrimmed, so "nnn/4533" gives "NNN" while "nnn" or "NNN/4533" falls through
 * to the empty string. Several titles share a prefix and differ only in the number after the
 * slash, each with its own code, so the whole string including the number decides the result. An
 * unknown title returns an empty string rather than null or an exception, so callers must check
 * for that value to detect a missing mapping. New titles need a new branch here; there is no
 * lookup by prefix or number alone.
 */
package com.velrotor.reader.dfp

fun convertTitleToIssue(title: String): String {
    return when (title) {
        "delmenhorsterkreisblatt/9514" -> "DKR"
        "ludwigsluster/4519" -> "SLU"
        "uetesenernachrichten/8357" -> "UEN"
        "schwerinumland/9808" -> "ELS"
        "schleswigholsteinischelandeszeitung/4409" -> "LAZ"
        "norddeutscherundschau/4404" -> "NRA"
        "eckernforderzeitung/4399" -> "EFZ"
        "barmstedterzeitung/4638" -> "BAZ"
        "gustroweranzeiger/4517" -> "SGU"
        "neueosnabruckerzeitung/9479" -> "NZW"
        "neueosnabruckerzeitung/9498" -> "WKR"
        "sylterrundschau/4411" -> "SYR"
        "butzower/4514" -> "SBU"
        "wedelschulauertageblatt/4735" -> "WET"
        "abeigtipp/5640" -> "TIP"
        "schenefeldertageblatt/4641" -> "SFT"
        "quickbornertageblatt/4640" -> "QBT"
        "landeshauptstadt/4521" -> "SSN"
        "abeigmittwoch/5641" -> "MIP"
        "nnn/4533" -> "NNN"
        "parchimer/4520" -> "SPA"
        "flensburgertageblatt/4401" -> "FLT"
        "shzdernordschleswiger/8539" -> "NOS"
        "schleibote/4407" -> "SHB"
        "stormarnertageblatt/4410" -> "STT"
        "ostholsteineranzeiger/4406" -> "OHA"
        "sternbergbruelwarin/4513" -> "SST"
        "husumernachrichten/4403" -> "HUN"
        "prignitzer/4515" -> "PRI"
        "wilsterschezeitung/4412" -> "WIZ"
        "elmshornernachrichten/4400" -> "ELN"
        "derinselbote/4398" -> "INB"
        "schleswigernachrichten/4408" -> "SLN"
        "holsteinischercourier/4402" -> "HOC"
        "pinnebergertageblatt/4639" -> "PIT"
        "hagenowerkreisblatt/4518" -> "SHA"
        "nordfrieslandtageblatt/4405" -> "NFT"
        "glueckstaedterfortuna/6055" -> "NRG"
        "gadebuschrehnaer/4516" -> "SGA"
        "lubzgoldbergplau/4522" -> "SLB"
        "neueosnabruckerzeitung/9480" -> "BKR"
        "neueosnabruckerzeitung/9481" -> "BNA"
        "neueosnabruckerzeitung/9482" -> "EZE"
        "neueosnabruckerzeitung/9483" -> "LIN"
        "neueosnabruckerzeitung/9484" -> "MEP"
        "neueosnabruckerzeitung/9485" -> "NST"
        "neueosnabruckerzeitung/9486" -> "MKR"
        "neueosnabruckerzeitung/9487" -> "NWE"
        "neueosnabruckerzeitung/9488" -> "NZB"
        "neueosnabruckerzeitung/9489" -> "NZG"
        "neueosnabruckerzeitung/9490" -> "NZH"
        "neueosnabruckerzeitung/9491" -> "NZS"

        else -> ""
    }
}
