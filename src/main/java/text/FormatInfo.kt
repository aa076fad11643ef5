package text

/** One line of the device-info text: surrounding blanks removed and inner runs of blanks made single. */
fun formatInfo(line: String): String = line.trim().replace(Regex("\\s+"), " ")
