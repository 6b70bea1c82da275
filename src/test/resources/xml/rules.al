a ^ b - c^d.al

x-y - z