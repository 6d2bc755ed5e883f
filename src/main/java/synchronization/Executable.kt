package synchronization

interface Executable {
	fun execute2(): Any?
}
