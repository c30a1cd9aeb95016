package m.a.b

interface e_2 {
    fun a(): a
}
