package m.a.b

/** A plain marker object that e_2 implementers hand out. */
class a
