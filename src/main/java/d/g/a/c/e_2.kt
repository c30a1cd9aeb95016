package d.g.a.c

/** Holds the one shared m.a.b.a. */
object e_2 {
    private val shared = m.a.b.a()

    fun a(): m.a.b.a = shared
}
